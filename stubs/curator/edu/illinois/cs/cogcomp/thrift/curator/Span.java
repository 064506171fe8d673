// Stand-in for the Curator's Thrift type Span: a labelled character range [start, ending) of a
// Record's raw text. It reads and writes itself as a Thrift struct (1: start, 2: ending, 3: label).
package edu.illinois.cs.cogcomp.thrift.curator;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * The Curator's own Span also has a score, a source and attributes; this stub keeps none of them
 * and skips them on read.
 */
public class Span {
    private int start;
    private int ending;
    private String label;

    public Span(int start, int ending, String label) {
        this.start = start;
        this.ending = ending;
        this.label = label;
    }

    public int getStart() { return start; }

    public int getEnding() { return ending; }

    public String getLabel() { return label; }

    void write(TProtocol out) throws TException {
        out.writeStructBegin(new TStruct("Span"));
        out.writeFieldBegin(new TField("start", TType.I32, (short) 1));
        out.writeI32(start);
        out.writeFieldEnd();
        out.writeFieldBegin(new TField("ending", TType.I32, (short) 2));
        out.writeI32(ending);
        out.writeFieldEnd();
        if (label != null) {
            out.writeFieldBegin(new TField("label", TType.STRING, (short) 3));
            out.writeString(label);
            out.writeFieldEnd();
        }
        out.writeFieldStop();
        out.writeStructEnd();
    }

    static Span read(TProtocol in) throws TException {
        Span span = new Span(0, 0, null);
        in.readStructBegin();
        for (TField f = in.readFieldBegin(); f.type != TType.STOP; f = in.readFieldBegin()) {
            if (f.id == 1 && f.type == TType.I32) span.start = in.readI32();
            else if (f.id == 2 && f.type == TType.I32) span.ending = in.readI32();
            else if (f.id == 3 && f.type == TType.STRING) span.label = in.readString();
            else TProtocolUtil.skip(in, f.type);
            in.readFieldEnd();
        }
        in.readStructEnd();
        return span;
    }
}
