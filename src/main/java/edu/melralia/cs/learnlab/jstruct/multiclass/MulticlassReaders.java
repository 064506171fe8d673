/*
 * Parses sparse LIBLINEAR-style text, one example per line in the form "label index:value ...",
 * into a MulticlassDataset. The overloads for file, resource, URL and stream all wrap their source
 * in a Reader and pass it to a single parser. The parser gathers label ids and sparse vectors,
 * tracks the highest feature index, then sets the feature dimension and optionally appends a bias
 * feature just past that index. Each example's payload is its position in the input.
 */
package edu.melralia.cs.learnlab.jstruct.multiclass;

import edu.melralia.cs.learnlab.jstruct.core.Lexicon;
import edu.melralia.cs.learnlab.jstruct.core.MathUtils;
import edu.melralia.cs.learnlab.jstruct.core.SparseVector;
import edu.melralia.cs.learnlab.jstruct.core.Vector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MulticlassReaders {

    public static MulticlassDataset<Integer> readLibLinearDataset(String file, boolean addBias) throws IOException {
        return readLibLinearDataset(new FileReader(file), addBias);
    }


    public static MulticlassDataset<Integer> readLibLinearDatasetAsResource(String resourceFile, boolean addBias) throws IOException {
        ClassLoader classLoader = MulticlassReaders.class.getClassLoader();
        return readLibLinearDataset(classLoader.getResource(resourceFile), addBias);
    }


    public static MulticlassDataset<Integer> readLibLinearDataset(URL url, boolean addBias) throws IOException {
        return readLibLinearDataset(url.openStream(), addBias);
    }

    public static MulticlassDataset<Integer> readLibLinearDataset(File infile, boolean addBias) throws IOException {
        return readLibLinearDataset(new FileReader(infile), addBias);
    }

    public static MulticlassDataset<Integer> readLibLinearDataset(InputStream infile, boolean addBias) throws IOException {
        return readLibLinearDataset(new InputStreamReader(infile), addBias);
    }

    public static MulticlassDataset<Integer> readLibLinearDataset(Reader infile, boolean addBias) throws IOException {
        List<Vector> features = new ArrayList<>();
        List<Integer> labels = new ArrayList<>();
        Lexicon labelLexicon = new Lexicon();
        int maxIndex = 0;

        try (BufferedReader br = new BufferedReader(infile)) {
            for(String line; (line = br.readLine()) != null; ) {
                // Text after '#' is dropped, a line with nothing left is skipped, and each remaining
                // token is either the label or an index:value pair.
                String linePrepped = line.split("#")[0].trim();
                if (linePrepped.isEmpty()) continue;
                String[] tokens = linePrepped.split("\\s+");

                // The first token is the label
                String labelStr = tokens[0];
                // Labels are kept as strings and turned into integer ids through the lexicon.
                labelLexicon.add(labelStr);
                int labelIdx = labelLexicon.lookup(labelStr);

                // The remaining tokens are index:value pairs
                int[] indices = new int[tokens.length-1];
                double[] vals = new double[tokens.length-1];
                for (int i=1; i < tokens.length; i++) {  // Skip the first token as that is the label
                    String feature = tokens[i];
                    String[] pair = feature.split(":");
                    // A token without a ':' or with a non-numeric part fails here with an
                    // exception, which ends the read.
                    indices[i-1] = Integer.parseInt(pair[0]);
                    vals[i-1] = Double.parseDouble(pair[1]);
                }

                labels.add(labelIdx);
                features.add(new SparseVector(indices, vals));
                if (indices.length > 0)
                    maxIndex = Math.max(maxIndex, indices[MathUtils.argmax(indices)]); // Don't assume the last index is the max!
            }
        }

        labelLexicon.lockLexicon();
        // Every example is given the count of distinct label ids actually seen; for labels "a",
        // "b", "a" that count is 2.
        int numLabels = (int) labels.stream().distinct().count();

        List<MulticlassStructure<Integer>> examples = new ArrayList<>();
        // The bias sits at maxIndex+1: with a highest index of 5 it lands at 6, and
        // totalNumFeatures becomes 7 instead of 6.
        SparseVector biasTerm = new SparseVector(new int[]{maxIndex+1}, new double[] {1.0});
        int totalNumFeatures = maxIndex+1;
        if (addBias) {
            totalNumFeatures++;
        }
        for (int i=0; i < features.size(); i++) {
            Vector v = features.get(i);
            if (addBias) {
                // Adds the bias into the vector already stored in the features list.
                v.add(biasTerm);
            }
            // The payload is the example's line position among the non-skipped lines, counting
            // from zero.
            MulticlassExample<Integer> ex = new MulticlassExample<>(i, numLabels, totalNumFeatures, v);
            examples.add(new MulticlassStructure<Integer>(ex, labels.get(i)));
        }
        return new MulticlassDataset<>(examples, labelLexicon);
    }
}
