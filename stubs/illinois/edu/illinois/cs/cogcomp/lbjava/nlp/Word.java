// Stand-in for the Illinois LBJava library's edu.illinois.cs.cogcomp.lbjava.nlp.Word: a word form
// linked to the word before it.
package edu.illinois.cs.cogcomp.lbjava.nlp;

import edu.illinois.cs.cogcomp.lbjava.parse.LinkedChild;

public class Word extends LinkedChild {
    public String form;

    public Word(String form, Word previous) {
        this.form = form;
        this.previous = previous;
    }

    Word(String form, int start, int end) {
        this.form = form;
        this.start = start;
        this.end = end;
    }
}
