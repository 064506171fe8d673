// Stand-in for a Curator server: a Thrift server (TFramedTransport + TBinaryProtocol, one connection at
// a time) answering Curator.Client's provide and wsprovide calls for the views "sentences", "tokens"
// and "pos", which it computes with Stanford CoreNLP (tokenize, ssplit and pos). Each Record holds the
// sentences and tokens views, and the pos view when asked for it; wsprovide's raw text is the given
// sentences joined by newlines, split only at the spaces and newlines.
// Start: java -cp target/classes:$(cat target/classpath.txt)
//          edu.illinois.cs.cogcomp.thrift.curator.CuratorServer [port [host]]   (default 9010 localhost)
package edu.illinois.cs.cogcomp.thrift.curator;

import edu.stanford.nlp.ling.CoreAnnotations;
import edu.stanford.nlp.ling.CoreLabel;
import edu.stanford.nlp.pipeline.Annotation;
import edu.stanford.nlp.pipeline.StanfordCoreNLP;
import edu.stanford.nlp.util.CoreMap;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TSimpleServer;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TServerSocket;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class CuratorServer implements TProcessor {

    public static void main(String[] args) throws TException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9010;
        String host = args.length > 1 ? args[1] : "localhost";
        server(host, port).serve();
    }

    /** A server listening on host:port; serve() runs it (stop() ends it). */
    public static TServer server(String host, int port) throws TException {
        TServerSocket socket = new TServerSocket(new InetSocketAddress(host, port));
        return new TSimpleServer(new TServer.Args(socket)
            .processor(new CuratorServer())
            .transportFactory(new TFramedTransport.Factory())
            .protocolFactory(new TBinaryProtocol.Factory()));
    }

    @Override
    public void process(TProtocol in, TProtocol out) throws TException {
        TMessage call = in.readMessageBegin();
        String viewName = null;
        String text = null;
        List<String> sentences = null;
        in.readStructBegin();
        for (TField f = in.readFieldBegin(); f.type != TType.STOP; f = in.readFieldBegin()) {
            if (f.id == 1 && f.type == TType.STRING) viewName = in.readString();
            else if (f.id == 2 && f.type == TType.STRING) text = in.readString();
            else if (f.id == 2 && f.type == TType.LIST) {
                sentences = new ArrayList<>();
                int n = in.readListBegin().size;
                for (int i = 0; i < n; i++) sentences.add(in.readString());
                in.readListEnd();
            } else TProtocolUtil.skip(in, f.type);
            in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();

        Record record;
        try {
            // An unknown method name is answered with an INTERNAL_ERROR application exception
            // here, whereas Thrift's generated processors answer it with UNKNOWN_METHOD. A missing
            // view name or sentence list also comes back as INTERNAL_ERROR, through the
            // NullPointerException it causes.
            if (call.name.equals("provide")) record = annotate(viewName, text, false);
            else if (call.name.equals("wsprovide")) record = annotate(viewName, String.join("\n", sentences), true);
            else throw new IllegalArgumentException("Unknown method " + call.name);
        } catch (RuntimeException e) {
            out.writeMessageBegin(new TMessage(call.name, TMessageType.EXCEPTION, call.seqid));
            new TApplicationException(TApplicationException.INTERNAL_ERROR, String.valueOf(e.getMessage())).write(out);
            out.writeMessageEnd();
            out.getTransport().flush();
            return;
        }
        out.writeMessageBegin(new TMessage(call.name, TMessageType.REPLY, call.seqid));
        out.writeStructBegin(new TStruct(call.name + "_result"));
        out.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
        record.write(out);
        out.writeFieldEnd();
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
        out.getTransport().flush();
    }

    static Record annotate(String viewName, String text, boolean whitespace) {
        boolean pos = viewName.equals("pos");
        if (!pos && !viewName.equals("tokens") && !viewName.equals("sentences")) {
            throw new IllegalArgumentException("Unknown view " + viewName);
        }
        Properties props = new Properties();
        props.put("annotators", pos ? "tokenize,ssplit,pos" : "tokenize,ssplit");
        if (whitespace) {
            props.put("tokenize.whitespace", "true");
            props.put("ssplit.eolonly", "true");
        }
        Annotation doc = new Annotation(text);
        new StanfordCoreNLP(props).annotate(doc);

        List<Span> sentenceSpans = new ArrayList<>();
        List<Span> tokenSpans = new ArrayList<>();
        List<Span> posSpans = new ArrayList<>();
        for (CoreMap sentence : doc.get(CoreAnnotations.SentencesAnnotation.class)) {
            sentenceSpans.add(new Span(sentence.get(CoreAnnotations.CharacterOffsetBeginAnnotation.class),
                sentence.get(CoreAnnotations.CharacterOffsetEndAnnotation.class), null));
            for (CoreLabel t : sentence.get(CoreAnnotations.TokensAnnotation.class)) {
                tokenSpans.add(new Span(t.beginPosition(), t.endPosition(), null));
                if (pos) posSpans.add(new Span(t.beginPosition(), t.endPosition(), t.tag()));
            }
        }
        Record record = new Record(text);
        record.getLabelViews().put("sentences", new Labeling(sentenceSpans));
        record.getLabelViews().put("tokens", new Labeling(tokenSpans));
        if (pos) record.getLabelViews().put("pos", new Labeling(posSpans));
        return record;
    }
}
