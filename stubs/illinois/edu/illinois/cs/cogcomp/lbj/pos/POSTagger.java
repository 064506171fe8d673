// Stand-in for the Illinois POS tagger, edu.illinois.cs.cogcomp.lbj.pos.POSTagger. It tags each
// sentence of linked tokens with Stanford CoreNLP's MaxentTagger (the english-left3words model of the
// CoreNLP models jar), once per sentence, and gives each token its Penn Treebank tag.
package edu.illinois.cs.cogcomp.lbj.pos;

import edu.illinois.cs.cogcomp.lbjava.nlp.Word;
import edu.illinois.cs.cogcomp.lbjava.parse.LinkedChild;
import edu.stanford.nlp.ling.HasWord;
import edu.stanford.nlp.ling.TaggedWord;
import edu.stanford.nlp.tagger.maxent.MaxentTagger;

import java.util.ArrayList;
import java.util.List;

public class POSTagger {
    private static final String MODEL =
        "edu/stanford/nlp/models/pos-tagger/english-left3words/english-left3words-distsim.tagger";
    private static MaxentTagger model;

    private LinkedChild lastFirst;
    private String[] lastTags;

    // The model loads on first use, so a new POSTagger costs nothing.
    private static synchronized MaxentTagger model() {
        if (model == null) model = new MaxentTagger(MODEL);
        return model;
    }

    public String discreteValue(Object example) {
        LinkedChild token = (LinkedChild) example;
        return tags(token)[indexOf(token)];
    }

    /** The tags of the whole sentence that token belongs to (the tokens linked to it). */
    public synchronized String[] tags(LinkedChild token) {
        LinkedChild first = token;
        while (first.previous != null) first = first.previous;
        if (first != lastFirst) {
            List<HasWord> words = new ArrayList<>();
            for (LinkedChild c = first; c != null; c = c.next) {
                words.add(new edu.stanford.nlp.ling.Word(((Word) c).form));
            }
            List<TaggedWord> tagged = model().tagSentence(words);
            lastTags = new String[tagged.size()];
            for (int i = 0; i < lastTags.length; i++) lastTags[i] = tagged.get(i).tag();
            lastFirst = first;
        }
        return lastTags;
    }

    /** The position of token in its sentence. */
    public static int indexOf(LinkedChild token) {
        int i = 0;
        for (LinkedChild c = token.previous; c != null; c = c.previous) i++;
        return i;
    }
}
