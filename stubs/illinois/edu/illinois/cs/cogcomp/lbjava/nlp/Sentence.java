// Stand-in for the Illinois LBJava library's edu.illinois.cs.cogcomp.lbjava.nlp.Sentence: one sentence
// found by SentenceSplitter, already split into its words.
package edu.illinois.cs.cogcomp.lbjava.nlp;

import edu.illinois.cs.cogcomp.lbjava.parse.LinkedVector;

public class Sentence {
    private final LinkedVector words;

    Sentence(LinkedVector words) { this.words = words; }

    public LinkedVector wordSplit() { return words; }
}
