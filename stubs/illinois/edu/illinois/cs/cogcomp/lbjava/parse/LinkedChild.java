// Stand-in for the Illinois LBJava library's edu.illinois.cs.cogcomp.lbjava.parse.LinkedChild: an
// element of a LinkedVector, linked to its neighbours, with character offsets (end inclusive).
package edu.illinois.cs.cogcomp.lbjava.parse;

public class LinkedChild {
    public LinkedChild previous;
    public LinkedChild next;
    public int start = -1;
    public int end = -1;
}
