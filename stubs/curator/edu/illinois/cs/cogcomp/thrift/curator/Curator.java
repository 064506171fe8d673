// Stand-in for the Curator's Thrift service Curator, client side. Curator.Client sends provide and
// wsprovide calls as Thrift messages whose argument struct holds 1: view name, 2: the raw text
// (provide) or the list of whitespace-tokenized sentences (wsprovide), 3: forceUpdate; the reply's
// result struct holds 0: the Record. CuratorServer answers them.
package edu.illinois.cs.cogcomp.thrift.curator;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

import java.util.List;

public class Curator {
    public static class Client {
        private final TProtocol protocol;
        private int seqid;

        public Client(TProtocol protocol) { this.protocol = protocol; }

        public Record provide(String viewName, String text, boolean forceUpdate) throws TException {
            return call("provide", viewName, text, null, forceUpdate);
        }

        public Record wsprovide(String viewName, List<String> sentences, boolean forceUpdate) throws TException {
            return call("wsprovide", viewName, null, sentences, forceUpdate);
        }

        private Record call(String method, String viewName, String text, List<String> sentences, boolean force)
            throws TException {
            TProtocol p = protocol;
            p.writeMessageBegin(new TMessage(method, TMessageType.CALL, ++seqid));
            p.writeStructBegin(new TStruct(method + "_args"));
            p.writeFieldBegin(new TField("view_name", TType.STRING, (short) 1));
            p.writeString(viewName);
            p.writeFieldEnd();
            if (text != null) {
                p.writeFieldBegin(new TField("text", TType.STRING, (short) 2));
                p.writeString(text);
            } else {
                p.writeFieldBegin(new TField("sentences", TType.LIST, (short) 2));
                p.writeListBegin(new TList(TType.STRING, sentences.size()));
                for (String s : sentences) p.writeString(s);
                p.writeListEnd();
            }
            p.writeFieldEnd();
            p.writeFieldBegin(new TField("forceUpdate", TType.BOOL, (short) 3));
            p.writeBool(force);
            p.writeFieldEnd();
            p.writeFieldStop();
            p.writeStructEnd();
            p.writeMessageEnd();
            p.getTransport().flush();

            TMessage reply = p.readMessageBegin();
            if (reply.type == TMessageType.EXCEPTION) {
                TApplicationException e = TApplicationException.readFrom(p);
                p.readMessageEnd();
                throw e;
            }
            Record record = null;
            p.readStructBegin();
            for (TField f = p.readFieldBegin(); f.type != TType.STOP; f = p.readFieldBegin()) {
                // Only field 0 is read; any other result field, such as a declared service
                // exception, is skipped and the call ends in MISSING_RESULT, whereas a
                // Thrift-generated client rethrows a declared exception.
                if (f.id == 0 && f.type == TType.STRUCT) record = Record.read(p);
                else TProtocolUtil.skip(p, f.type);
                p.readFieldEnd();
            }
            p.readStructEnd();
            p.readMessageEnd();
            if (record == null) throw new TApplicationException(TApplicationException.MISSING_RESULT, method + " gave no record");
            return record;
        }
    }
}
