"""Stand-in for the bllipparser package (the BLLIP reranking parser), which no reachable registry serves.

RerankingParser.fetch_and_load(model) accepts the BLLIP model names. parse(tokens) tags the tokens with a
small rule-based tagger, groups them into phrases and builds a clause (subject, verb phrase, punctuation);
the n-best list holds the parses that differ in where prepositional phrases after an object attach (to
the noun phrase or to the verb phrase), best first, each with its score. NBestList.fuse() builds the tree
of the constituents that hold more than half of the list's score, as BLLIP's tree fusion does.
Its metadata (bllipparser-0.0.egg-info beside it) lets `pip3 install --user bllipparser` see it installed.
"""
import itertools
import re
from collections import defaultdict

MODELS = {'OntoNotes-WSJ', 'GENIA+PubMed', 'WSJ', 'SANCL2012-Uniform', 'WSJ+Gigaword-v2', 'WSJ-PTB3'}

CLOSED = dict(
    [(w, 'DT') for w in 'the a an this that these those every some no any each another'.split()] +
    [(w, 'PRP') for w in 'i you he she it we they me him us them'.split()] +
    [(w, 'PRP$') for w in 'my your his her its our their'.split()] +
    [(w, 'IN') for w in 'in on at of with by from for into about after before over under near '
                        'through during without because if while since than as'.split()] +
    [(w, 'CC') for w in 'and or but nor'.split()] +
    [(w, 'MD') for w in 'will would can could should may might must shall'.split()] +
    [(w, 'RB') for w in "not n't very also never always often too".split()] +
    [(w, 'WP') for w in 'who what whom'.split()] + [(w, 'WRB') for w in 'where when how why'.split()] +
    [('to', 'TO'), ('which', 'WDT'), ("'s", 'POS'), ('there', 'EX'),
     ('is', 'VBZ'), ('are', 'VBP'), ('was', 'VBD'), ('were', 'VBD'), ('be', 'VB'), ('been', 'VBN'),
     ('am', 'VBP'), ('has', 'VBZ'), ('have', 'VBP'), ('had', 'VBD'), ('does', 'VBZ'), ('do', 'VBP'),
     ('did', 'VBD'), ('being', 'VBG')])
PUNCT = {'.': '.', '!': '.', '?': '.', ',': ',', ';': ':', ':': ':', '``': '``', "''": "''", '"': "''",
         '-LRB-': '-LRB-', '-RRB-': '-RRB-', '(': '-LRB-', ')': '-RRB-', '$': '$', '#': '#', '--': ':'}
ADJECTIVE = re.compile(r'.*(ous|ful|able|ible|al|ive|ic|less|ish|est|er)$')
ADJECTIVES = set('old new big small good bad high low long short young great little large'.split())
# what may follow a verb at once: the tag of the next word, when a word after a noun is read as a verb
OPENERS = {'DT', 'PRP', 'PRP$', 'IN', 'TO', 'RB', '.', ',', ':', 'CC'}
NOMINAL = {'NN', 'NNS', 'NNP', 'NNPS', 'PRP', 'CD', 'EX', 'WP', 'DT', 'PRP$', 'POS', '$', '#'}


def tag(tokens):
    tags = []
    verb_seen = False
    for i, w in enumerate(tokens):
        lw = w.lower()
        prev = tags[-1] if tags else None
        nxt = tokens[i + 1] if i + 1 < len(tokens) else ''
        if w in PUNCT:
            t = PUNCT[w]
        elif w[0].isupper() and i > 0 and w != 'I':
            t = 'NNP'
        elif lw in CLOSED:
            t = CLOSED[lw]
        elif re.match(r'^[\d.,/-]*\d[\d.,/-]*$', w):
            t = 'CD'
        elif lw.endswith('ly'):
            t = 'RB'
        elif lw.endswith('ing'):
            t = 'VBG'
        elif lw.endswith('ed'):
            t = 'VBN' if prev in ('VBZ', 'VBP', 'VBD', 'VB') else 'VBD'
        elif lw in ADJECTIVES or (ADJECTIVE.match(lw) and nxt not in PUNCT):
            t = 'JJ'
        elif not verb_seen and prev in ('NN', 'NNS', 'NNP', 'NNPS', 'PRP') and not w[0].isupper() and \
                CLOSED.get(nxt.lower(), PUNCT.get(nxt, 'DT' if nxt == '' or nxt[0].isdigit() else '')) in OPENERS:
            t = 'VBZ' if lw.endswith('s') else 'VBD'
        elif w[0].isupper() and not lw.endswith('s'):
            t = 'NNP'
        elif [x for x in tags if x != 'RB'][-1:] in (['TO'], ['MD']):
            t = 'VB'
        else:
            t = 'NNS' if lw.endswith('s') and not lw.endswith('ss') else 'NN'
        if t.startswith('VB') or t == 'MD':
            verb_seen = True
        tags.append(t)
    return tags


class Tree(object):
    def __init__(self, label, children=None, word=None):
        self.label, self.children, self.word = label, children or [], word

    def pretty_string(self):
        if self.word is not None:
            return '(%s %s)' % (self.label, self.word)
        return '(%s %s)' % (self.label, ' '.join(c.pretty_string() for c in self.children))

    def brackets(self, start=0, depth=0, out=None):
        """The (label, start, end, depth) of every phrase; returns (end, out)."""
        out = [] if out is None else out
        if self.word is not None:
            return start + 1, out
        end = start
        for c in self.children:
            end, _ = c.brackets(end, depth + 1, out)
        out.append((self.label, start, end, depth))
        return end, out

    def preterminals(self):
        return [self] if self.word is not None else [p for c in self.children for p in c.preterminals()]


def chunks(tokens, tags):
    """Groups the tagged tokens into phrases: a list of (label, tree)."""
    out = []
    for i, (w, t) in enumerate(zip(tokens, tags)):
        nxt = tags[i + 1] if i + 1 < len(tags) else ''
        if t in NOMINAL or (t.startswith('JJ') and (nxt in NOMINAL or nxt.startswith('JJ'))):
            kind = 'NP'
        elif t.startswith('VB') or t == 'MD' or (t == 'TO' and nxt.startswith('VB')) or \
                (t == 'RB' and out and out[-1][0] == 'VP' and (nxt.startswith('VB') or nxt == 'RB')):
            kind = 'VP'
        elif t.startswith('JJ'):
            kind = 'ADJP'
        elif t.startswith('RB') or t == 'WRB':
            kind = 'ADVP'
        else:
            kind = None
        leaf = Tree(t, word=w)
        opens = kind == 'NP' and out and out[-1][0] == 'NP' and (t in ('DT', 'PRP$', 'PRP', 'POS') or out[-1][1].children[-1].label == 'PRP')
        if kind and out and out[-1][0] == kind and kind in ('NP', 'VP') and not opens:
            out[-1][1].children.append(leaf)
        elif kind:
            out.append((kind, Tree(kind, [leaf])))
        else:
            out.append((t, leaf))
    # a preposition with the noun phrase after it is a prepositional phrase
    merged = []
    for kind, tree in out:
        if kind == 'NP' and merged and merged[-1][0] in ('IN', 'TO'):
            merged[-1] = ('PP', Tree('PP', [merged[-1][1], tree]))
        else:
            merged.append((kind, tree))
    return merged


class Choices(object):
    """Answers, in turn, whether each ambiguous prepositional phrase attaches to the noun before it
    (the k-th answer is low[k], False past its end), and keeps the prepositions asked about."""
    def __init__(self, low):
        self.low, self.preps = low, []

    def __call__(self, prep):
        self.preps.append(prep)
        k = len(self.preps) - 1
        return self.low[k] if k < len(self.low) else False


def attach(items, low):
    out = []
    for k, (kind, tree) in enumerate(items):
        if kind == 'PP' and k > 0 and items[k - 1][0] == 'NP' and low(tree.children[0].word.lower()):
            out[-1] = ('NP', Tree('NP', [out[-1][1], tree]))
        else:
            out.append((kind, tree))
    return [t for _, t in out]


def clause(elements, low):
    """An S over the phrases: the subject, the first verb phrase with its complements (noun phrases
    and prepositional phrases with a verb phrase after them become an embedded S), then trailing punctuation."""
    verbs = [k for k, (kind, _) in enumerate(elements) if kind == 'VP']
    if not verbs:
        return Tree('FRAG', attach(elements, lambda prep: True))
    v = verbs[0]
    end = len(elements)
    while end > v + 1 and elements[end - 1][0] in ('.', ':', ','):
        end -= 1
    complements = elements[v + 1:end]
    later = [k for k, (kind, _) in enumerate(complements) if kind == 'VP']
    j = later[0] if later else 0
    while j > 0 and complements[j - 1][0] in ('NP', 'PP'):
        j -= 1
    if later and j < later[0] and complements[j][0] == 'NP':
        complements = complements[:j] + [('S', clause(complements[j:], low))]
    subject = attach(elements[:v], lambda prep: True)
    vp = Tree('VP', elements[v][1].children + attach(complements, low))
    return Tree('S', subject + [vp] + [t for _, t in elements[end:]])


class ScoredParse(object):
    def __init__(self, ptb_parse, parser_score):
        self.ptb_parse, self.parser_score = ptb_parse, parser_score


class NBestList(list):
    def fuse(self):
        total = sum(p.parser_score for p in self)
        weight, depth = defaultdict(float), {}
        for p in self:
            for label, s, e, d in p.ptb_parse.brackets()[1]:
                weight[(label, s, e)] += p.parser_score
                depth[(label, s, e)] = min(d, depth.get((label, s, e), d))
        kept = sorted((b for b in weight if weight[b] > total / 2), key=lambda b: (b[1], -b[2], depth[b]))
        leaves = [Tree(p.label, word=p.word) for p in self[0].ptb_parse.preterminals()]
        root = Tree(kept[0][0])
        stack, pos = [(root, kept[0][2])], 0
        for label, s, e in kept[1:]:
            while stack[-1][1] < e:
                node, node_end = stack.pop()
                node.children += leaves[pos:node_end]
                pos = max(pos, node_end)
            stack[-1][0].children += leaves[pos:s]
            pos = max(pos, s)
            node = Tree(label)
            stack[-1][0].children.append(node)
            stack.append((node, e))
        while stack:
            node, node_end = stack.pop()
            node.children += leaves[pos:node_end]
            pos = max(pos, node_end)
        return root


class RerankingParser(object):
    def __init__(self, model):
        self.model = model

    @classmethod
    def fetch_and_load(cls, model, verbose=False):
        if model not in MODELS:
            raise ValueError('Unknown BLLIP model: %s' % model)
        if verbose:
            print('Loaded the %s stand-in model' % model)
        return cls(model)

    def parse(self, tokens):
        tokens = [PUNCT.get(w, w) if w in ('(', ')') else w for w in tokens]
        if not tokens:
            return NBestList()
        elements = chunks(tokens, tag(tokens))
        asked = Choices([])
        clause(elements, asked)
        preps = asked.preps[:3]
        parses = []
        for low in itertools.product([False, True], repeat=len(preps)):
            score = 1.0
            for prep, is_low in zip(preps, low):
                p_low = 0.8 if prep == 'of' else 0.35
                score *= p_low if is_low else 1 - p_low
            parses.append(ScoredParse(Tree('S1', [clause(elements, Choices(list(low)))]), score))
        return NBestList(sorted(parses, key=lambda p: -p.parser_score))
