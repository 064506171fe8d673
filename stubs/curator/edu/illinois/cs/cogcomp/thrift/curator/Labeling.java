// Stand-in for the Curator's Thrift type Labeling: the spans of one view of a Record. It reads and
// writes itself as a Thrift struct (1: list of Span).
package edu.illinois.cs.cogcomp.thrift.curator;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the span list is kept; the Curator's own Labeling also carries a source and a score, which
 * this stub neither reads nor writes.
 */
public class Labeling {
    private final List<Span> labels;

    public Labeling(List<Span> labels) { this.labels = labels; }

    public List<Span> getLabels() { return labels; }

    void write(TProtocol out) throws TException {
        out.writeStructBegin(new TStruct("Labeling"));
        out.writeFieldBegin(new TField("labels", TType.LIST, (short) 1));
        out.writeListBegin(new TList(TType.STRUCT, labels.size()));
        for (Span s : labels) s.write(out);
        out.writeListEnd();
        out.writeFieldEnd();
        out.writeFieldStop();
        out.writeStructEnd();
    }

    static Labeling read(TProtocol in) throws TException {
        List<Span> labels = new ArrayList<>();
        in.readStructBegin();
        for (TField f = in.readFieldBegin(); f.type != TType.STOP; f = in.readFieldBegin()) {
            if (f.id == 1 && f.type == TType.LIST) {
                TList list = in.readListBegin();
                for (int i = 0; i < list.size; i++) labels.add(Span.read(in));
                in.readListEnd();
            } else TProtocolUtil.skip(in, f.type);
            in.readFieldEnd();
        }
        in.readStructEnd();
        return new Labeling(labels);
    }
}
