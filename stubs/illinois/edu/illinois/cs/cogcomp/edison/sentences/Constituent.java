// Stand-in for the Illinois Edison library's edu.illinois.cs.cogcomp.edison.sentences.Constituent: a
// labelled token span [start, end) of a TextAnnotation.
package edu.illinois.cs.cogcomp.edison.sentences;

public class Constituent {
    private final String label;
    private final String viewName;
    private final TextAnnotation ta;
    private final int start;
    private final int end;

    public Constituent(String label, String viewName, TextAnnotation ta, int start, int end) {
        this.label = label;
        this.viewName = viewName;
        this.ta = ta;
        this.start = start;
        this.end = end;
    }

    public String getLabel() { return label; }

    public int getStartSpan() { return start; }

    public int getEndSpan() { return end; }
}
