// Stand-in for the Illinois Edison library's edu.illinois.cs.cogcomp.edison.sentences.SpanLabelView:
// the labelled spans that one view names over a TextAnnotation.
package edu.illinois.cs.cogcomp.edison.sentences;

import java.util.ArrayList;
import java.util.List;

public class SpanLabelView {
    private final String viewName;
    private final TextAnnotation ta;
    private final List<Constituent> constituents = new ArrayList<>();

    public SpanLabelView(String viewName, TextAnnotation ta) {
        this.viewName = viewName;
        this.ta = ta;
    }

    public void addSpanLabel(int start, int end, String label) {
        constituents.add(new Constituent(label, viewName, ta, start, end));
    }

    public List<Constituent> getConstituents() { return constituents; }
}
