// Stand-in for the Illinois Edison library's edu.illinois.cs.cogcomp.edison.sentences.TextAnnotation:
// a text given as sentences of space-separated tokens, with tokens numbered across the whole text.
package edu.illinois.cs.cogcomp.edison.sentences;

import java.util.ArrayList;
import java.util.List;

public class TextAnnotation {
    private final String corpusId;
    private final String id;
    private final List<String[]> sentences = new ArrayList<>();

    public TextAnnotation(String corpusId, String id, List<String> sentences) {
        this.corpusId = corpusId;
        this.id = id;
        for (String s : sentences) this.sentences.add(s.trim().isEmpty() ? new String[0] : s.trim().split(" +"));
    }

    /** The tokens of each sentence. */
    public List<String[]> getSentenceTokens() { return sentences; }
}
