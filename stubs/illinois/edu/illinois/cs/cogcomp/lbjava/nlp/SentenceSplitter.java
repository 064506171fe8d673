// Stand-in for the Illinois LBJava library's edu.illinois.cs.cogcomp.lbjava.nlp.SentenceSplitter. The
// lines are joined back into one text, which Stanford CoreNLP's PTB tokenizer and sentence splitter
// divide; each word keeps its character offsets into that text (end inclusive).
package edu.illinois.cs.cogcomp.lbjava.nlp;

import edu.illinois.cs.cogcomp.lbjava.parse.LinkedVector;
import edu.stanford.nlp.ling.CoreLabel;
import edu.stanford.nlp.process.CoreLabelTokenFactory;
import edu.stanford.nlp.process.PTBTokenizer;
import edu.stanford.nlp.process.WordToSentenceProcessor;

import java.io.StringReader;
import java.util.List;

public class SentenceSplitter {
    private final String text;

    public SentenceSplitter(String[] lines) {
        this.text = String.join("\n", lines);
    }

    public Sentence[] splitAll() {
        List<CoreLabel> tokens =
            new PTBTokenizer<>(new StringReader(text), new CoreLabelTokenFactory(), "invertible=true").tokenize();
        List<List<CoreLabel>> sentences = new WordToSentenceProcessor<CoreLabel>().process(tokens);
        Sentence[] result = new Sentence[sentences.size()];
        for (int i = 0; i < result.length; i++) {
            LinkedVector words = new LinkedVector();
            for (CoreLabel t : sentences.get(i)) {
                words.add(new Word(text.substring(t.beginPosition(), t.endPosition()), t.beginPosition(), t.endPosition() - 1));
            }
            result[i] = new Sentence(words);
        }
        return result;
    }
}
