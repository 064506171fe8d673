// Stand-in for the Illinois Edison library's gazetteer view generator,
// edu.illinois.cs.cogcomp.edison.annotators.GazetteerViewGenerator. Its lists are the small sample
// files in stubs/illinois/gazetteers (one entry a line, the file name is the label; another folder can
// be named by the system property illinois.gazetteers). Every token sequence inside a sentence that is
// an entry of a list becomes a span labelled with that list's name.
package edu.illinois.cs.cogcomp.edison.annotators;

import edu.illinois.cs.cogcomp.edison.sentences.SpanLabelView;
import edu.illinois.cs.cogcomp.edison.sentences.TextAnnotation;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class GazetteerViewGenerator {
    public static final GazetteerViewGenerator gazetteersInstance =
        new GazetteerViewGenerator(System.getProperty("illinois.gazetteers", "stubs/illinois/gazetteers"));

    private final String directory;
    private Map<String, Set<String>> lists;
    private int longest;

    public GazetteerViewGenerator(String directory) { this.directory = directory; }

    // The lists are read on first use, so building the generator reads nothing.
    private synchronized Map<String, Set<String>> lists() {
        if (lists == null) {
            lists = new TreeMap<>();
            File[] files = new File(directory).listFiles();
            if (files == null) throw new IllegalStateException("No gazetteer folder " + directory);
            for (File f : files) {
                Set<String> entries = new HashSet<>();
                try {
                    for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                        String entry = line.trim().replaceAll("\\s+", " ");
                        if (entry.isEmpty()) continue;
                        entries.add(entry);
                        longest = Math.max(longest, entry.split(" ").length);
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                lists.put(f.getName(), entries);
            }
        }
        return lists;
    }

    public SpanLabelView getView(TextAnnotation ta) {
        Map<String, Set<String>> lists = lists();
        SpanLabelView view = new SpanLabelView("GAZETTEER", ta);
        int offset = 0;
        for (String[] tokens : ta.getSentenceTokens()) {
            for (int start = 0; start < tokens.length; start++) {
                StringBuilder phrase = new StringBuilder();
                for (int end = start + 1; end <= Math.min(tokens.length, start + longest); end++) {
                    if (end > start + 1) phrase.append(' ');
                    phrase.append(tokens[end - 1]);
                    for (Map.Entry<String, Set<String>> list : lists.entrySet()) {
                        if (list.getValue().contains(phrase.toString())) {
                            view.addSpanLabel(offset + start, offset + end, list.getKey());
                        }
                    }
                }
            }
            offset += tokens.length;
        }
        return view;
    }
}
