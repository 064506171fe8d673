// Stand-in for the Illinois LBJava library's edu.illinois.cs.cogcomp.lbjava.parse.LinkedVector: the
// words of one sentence, in order.
package edu.illinois.cs.cogcomp.lbjava.parse;

import java.util.ArrayList;
import java.util.List;

public class LinkedVector {
    private final List<LinkedChild> children = new ArrayList<>();

    public void add(LinkedChild child) {
        if (!children.isEmpty()) {
            LinkedChild last = children.get(children.size() - 1);
            last.next = child;
            child.previous = last;
        }
        children.add(child);
    }

    public int size() { return children.size(); }

    public LinkedChild get(int i) { return children.get(i); }
}
