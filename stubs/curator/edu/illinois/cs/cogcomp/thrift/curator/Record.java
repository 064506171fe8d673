// Stand-in for the Curator's Thrift type Record: a raw text with its views, each a Labeling by view
// name. It reads and writes itself as a Thrift struct (1: rawText, 2: map of view name to Labeling).
package edu.illinois.cs.cogcomp.thrift.curator;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

import java.util.HashMap;
import java.util.Map;

/**
 * Only rawText and labelViews are kept; the Curator's own Record also has an identifier, cluster,
 * parse and other view maps and a whitespaced flag, none of which this stub reads or writes.
 */
public class Record {
    private String rawText;
    private final Map<String, Labeling> labelViews = new HashMap<>();

    public Record(String rawText) { this.rawText = rawText; }

    public String getRawText() { return rawText; }

    public Map<String, Labeling> getLabelViews() { return labelViews; }

    void write(TProtocol out) throws TException {
        out.writeStructBegin(new TStruct("Record"));
        out.writeFieldBegin(new TField("rawText", TType.STRING, (short) 1));
        out.writeString(rawText);
        out.writeFieldEnd();
        out.writeFieldBegin(new TField("labelViews", TType.MAP, (short) 2));
        out.writeMapBegin(new TMap(TType.STRING, TType.STRUCT, labelViews.size()));
        for (Map.Entry<String, Labeling> e : labelViews.entrySet()) {
            out.writeString(e.getKey());
            e.getValue().write(out);
        }
        out.writeMapEnd();
        out.writeFieldEnd();
        out.writeFieldStop();
        out.writeStructEnd();
    }

    static Record read(TProtocol in) throws TException {
        Record record = new Record(null);
        in.readStructBegin();
        for (TField f = in.readFieldBegin(); f.type != TType.STOP; f = in.readFieldBegin()) {
            if (f.id == 1 && f.type == TType.STRING) record.rawText = in.readString();
            else if (f.id == 2 && f.type == TType.MAP) {
                TMap map = in.readMapBegin();
                for (int i = 0; i < map.size; i++) record.labelViews.put(in.readString(), Labeling.read(in));
                in.readMapEnd();
            } else TProtocolUtil.skip(in, f.type);
            in.readFieldEnd();
        }
        in.readStructEnd();
        return record;
    }
}
