// Stand-in for the Illinois shallow parser, edu.illinois.cs.cogcomp.lbj.chunk.Chunker. It tags the
// token's sentence with the POSTagger stand-in and groups the tags into CoNLL-2000 style phrases
// (NP, VP, PP, ADJP, ADVP, PRT), giving each token its BIO chunk label.
package edu.illinois.cs.cogcomp.lbj.chunk;

import edu.illinois.cs.cogcomp.lbj.pos.POSTagger;
import edu.illinois.cs.cogcomp.lbjava.parse.LinkedChild;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Chunker {
    private static final Set<String> NOMINAL = new HashSet<>(Arrays.asList(
        "NN", "NNS", "NNP", "NNPS", "PRP", "CD", "EX", "WP", "FW", "$", "#"));
    private static final Set<String> DETERMINER = new HashSet<>(Arrays.asList("DT", "PDT", "PRP$", "WDT", "WP$"));

    private final POSTagger tagger = new POSTagger();

    public String discreteValue(Object example) {
        LinkedChild token = (LinkedChild) example;
        return chunk(tagger.tags(token))[POSTagger.indexOf(token)];
    }

    static String[] chunk(String[] tags) {
        String[] labels = new String[tags.length];
        String previous = "O";
        for (int i = 0; i < tags.length; i++) {
            String type = type(tags, i);
            boolean begins = !type.equals(previous) || (type.equals("NP") && beginsNounPhrase(tags[i], tags[i - 1]));
            labels[i] = type.equals("O") ? "O" : (begins ? "B-" : "I-") + type;
            previous = type;
        }
        return labels;
    }

    private static boolean isVerb(String tag) { return tag.startsWith("VB") || tag.equals("MD"); }

    private static String type(String[] tags, int i) {
        String t = tags[i];
        String next = i + 1 < tags.length ? tags[i + 1] : "";
        if (NOMINAL.contains(t) || DETERMINER.contains(t) || t.equals("POS")) return "NP";
        if (t.startsWith("JJ")) return NOMINAL.contains(next) || next.startsWith("JJ") ? "NP" : "ADJP";
        if (isVerb(t)) return "VP";
        if (t.equals("TO")) return next.startsWith("VB") ? "VP" : "PP";
        if (t.equals("IN")) return "PP";
        if (t.startsWith("RB") || t.equals("WRB")) return i > 0 && isVerb(tags[i - 1]) && isVerb(next) ? "VP" : "ADVP";
        if (t.equals("RP")) return "PRT";
        return "O";
    }

    // Next to another noun phrase: a possessive marker, a determiner or a pronoun opens a new one, and
    // so does any word after a pronoun ("gave him the book", "John 's dog").
    private static boolean beginsNounPhrase(String tag, String before) {
        return tag.equals("POS") || before.equals("PRP")
            || ((DETERMINER.contains(tag) || tag.equals("PRP")) && !before.equals("PDT"));
    }
}
