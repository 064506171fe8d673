# Stands in for the NICT WordNet SQLite database (wnjpn-0.9.db) that WS4J reads through jawjaw, which no registry
# serves: builds its English part (tables word, sense, synset, synset_def, synlink) from the WordNet 3.0 dict files.
# Usage: python3 ws4j-db.py DICT_DIR OUT_DB
import os, sqlite3, sys

dict_dir, out = sys.argv[1], sys.argv[2]
POS = {'noun': 'n', 'verb': 'v', 'adj': 'a', 'adv': 'r'}
# WordNet pointer symbols -> jawjaw link names
LINKS = {'@': 'hype', '@i': 'inst', '~': 'hypo', '~i': 'hasi', '#m': 'hmem', '#s': 'hsub', '#p': 'hprt',
         '%m': 'mmem', '%s': 'msub', '%p': 'mprt', '=': 'attr', '&': 'sim', '*': 'enta', '>': 'caus', '^': 'also',
         ';c': 'dmnc', ';u': 'dmnu', ';r': 'dmnr', '-c': 'dmtc', '-u': 'dmtu', '-r': 'dmtr', '!': 'ants'}

def sid(offset, pos):
    return '%08d-%s' % (int(offset), 'a' if pos == 's' else pos)

def lines(name):
    with open(os.path.join(dict_dir, name), encoding='latin-1') as f:
        for line in f:
            if not line.startswith('  '):
                yield line

tmp = out + '.tmp'
if os.path.exists(tmp):
    os.remove(tmp)
db = sqlite3.connect(tmp)
db.executescript('''
CREATE TABLE word (wordid INTEGER PRIMARY KEY, lang TEXT, lemma TEXT, pron TEXT, pos TEXT);
CREATE TABLE sense (synset TEXT, wordid INTEGER, lang TEXT, rank TEXT, lexid INTEGER, freq INTEGER, src TEXT);
CREATE TABLE synset (synset TEXT, pos TEXT, name TEXT, src TEXT);
CREATE TABLE synset_def (synset TEXT, lang TEXT, def TEXT, sid TEXT);
CREATE TABLE synlink (synset1 TEXT, synset2 TEXT, link TEXT, src TEXT);
''')
for suffix, pos in POS.items():
    links = set()
    for line in lines('data.' + suffix):
        fields, _, gloss = line.partition('|')
        f = fields.split()
        s = sid(f[0], pos)
        nwords = int(f[3], 16)
        db.execute('INSERT INTO synset VALUES (?, ?, ?, ?)', (s, pos, f[4].lower(), 'eng30'))
        db.execute('INSERT INTO synset_def VALUES (?, ?, ?, ?)', (s, 'eng', gloss.strip(), '0'))
        i = 4 + 2 * nwords
        for k in range(int(f[i])):
            sym, target, tpos = f[i + 1 + 4 * k: i + 4 + 4 * k]
            if sym in LINKS:
                links.add((s, sid(target, tpos), LINKS[sym]))
    db.executemany('INSERT INTO synlink VALUES (?, ?, ?, \'eng30\')', sorted(links))
    for line in lines('index.' + suffix):
        f = line.split()
        cur = db.execute('INSERT INTO word (lang, lemma, pron, pos) VALUES (?, ?, NULL, ?)', ('eng', f[0], pos))
        nsenses = int(f[2])
        offsets = f[len(f) - nsenses:]
        db.executemany('INSERT INTO sense VALUES (?, ?, ?, ?, 0, 0, ?)',
                       [(sid(o, pos), cur.lastrowid, 'eng', str(r + 1), 'eng30') for r, o in enumerate(offsets)])
db.executescript('''
CREATE INDEX word_wordid_idx ON word (wordid);
CREATE INDEX word_lemma_idx ON word (lemma, pos);
CREATE INDEX sense_synset_idx ON sense (synset);
CREATE INDEX sense_wordid_idx ON sense (wordid);
CREATE INDEX synset_id_idx ON synset (synset);
CREATE INDEX synset_name_idx ON synset (name);
CREATE INDEX synset_def_id_idx ON synset_def (synset);
CREATE INDEX synlink_idx ON synlink (synset1, link);
''')
db.commit()
db.close()
os.replace(tmp, out)
