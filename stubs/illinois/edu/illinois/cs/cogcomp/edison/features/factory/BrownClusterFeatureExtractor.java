// Stand-in for the Illinois Edison library's BrownClusterFeatureExtractor: reads Brown clusters from a
// "bitstring<TAB>word<TAB>count" file (a classpath resource, else a file) and gives a word the prefixes of its
// cluster's path.
package edu.illinois.cs.cogcomp.edison.features.factory;

import edu.illinois.cs.cogcomp.edison.features.Feature;
import edu.illinois.cs.cogcomp.edison.features.WordFeatureExtractor;
import edu.illinois.cs.cogcomp.edison.sentences.TextAnnotation;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class BrownClusterFeatureExtractor implements WordFeatureExtractor {
    /** The path prefix lengths used by default. */
    public static final int[] prefixes = {4, 6, 10, 20};

    private final String name;
    private final String file;
    private final int[] prefixLengths;
    private Map<String, String> paths;

    public BrownClusterFeatureExtractor(String name, String file, int[] prefixLengths) {
        this.name = name;
        this.file = file;
        this.prefixLengths = prefixLengths;
    }

    /** One feature name:prefix for each prefix length (the whole path when shorter); none for unknown words. */
    @Override
    public Set<Feature> getWordFeatures(TextAnnotation ta, int wordPosition) {
        String path = paths().get(Tokens.at(ta, wordPosition));
        Set<Feature> features = new LinkedHashSet<>();
        if (path != null)
            for (int length : prefixLengths)
                features.add(new Feature(name + ":" + path.substring(0, Math.min(length, path.length())), 1.0));
        return features;
    }

    private synchronized Map<String, String> paths() {
        if (paths == null) {
            Map<String, String> read = new HashMap<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(open(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String[] fields = line.split("\t");
                    if (fields.length >= 2) read.put(fields[1], fields[0]);
                }
            } catch (IOException e) {
                throw new UncheckedIOException("cannot read Brown clusters " + file, e);
            }
            paths = read;
        }
        return paths;
    }

    private InputStream open() throws IOException {
        InputStream resource = getClass().getResourceAsStream("/" + file);
        return resource != null ? resource : new FileInputStream(file);
    }
}
