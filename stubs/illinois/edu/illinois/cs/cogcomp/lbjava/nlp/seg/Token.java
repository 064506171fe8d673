// Stand-in for the Illinois LBJava library's edu.illinois.cs.cogcomp.lbjava.nlp.seg.Token: a word with
// a label, linked to the tokens before and after it (next is set by the caller).
package edu.illinois.cs.cogcomp.lbjava.nlp.seg;

import edu.illinois.cs.cogcomp.lbjava.nlp.Word;

public class Token extends Word {
    public String label;

    public Token(Word word, Token previous, String label) {
        super(word.form, previous);
        this.start = word.start;
        this.end = word.end;
        this.label = label;
    }
}
