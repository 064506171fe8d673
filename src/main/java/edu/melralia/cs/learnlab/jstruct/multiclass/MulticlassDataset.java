/*
 * Holds multiclass training or test examples as a list of labelled structures, together with the
 * lexicon that names the labels. The constructor rejects any example whose label id is not below
 * the lexicon size. Shuffling and indexing act directly on the list that was passed in.
 */
package edu.melralia.cs.learnlab.jstruct.multiclass;

import edu.melralia.cs.learnlab.jstruct.core.Dataset;
import edu.melralia.cs.learnlab.jstruct.core.Lexicon;
import edu.melralia.cs.learnlab.jstruct.core.Structure;

import java.util.Collections;
import java.util.List;
import java.util.Random;

public class MulticlassDataset<T> extends Dataset<MulticlassExample<T>> {
    private final List<MulticlassStructure<T>> examples;
    private final Lexicon labelLexicon;

    public MulticlassDataset(List<MulticlassStructure<T>> examples, Lexicon labelLexicon) {
        this.examples = examples;
        this.labelLexicon = labelLexicon;

        // Only the upper bound is checked here; negative labels are already refused by the
        // MulticlassStructure constructor.
        examples.stream().forEach(e -> {
            int id = e.getLabel();
            if (id >= labelLexicon.size()) {
                throw new RuntimeException("Invalid multiclass dataset. Found label id " + id + " that is greater than the number of known labels. List of known labels: " +
                        labelLexicon.elements());
            }
        });
    }

    @Override
    public void shuffle(Random random) {
        // Reorders the stored list itself, so a caller holding the same list sees the new order.
        Collections.shuffle(examples, random);
    }

    @Override
    public int size() {
        return examples.size();
    }

    @Override
    public Structure<MulticlassExample<T>> get(int i) {
        return examples.get(i);
    }

    public long getNumLabels() {
        return labelLexicon.size();
    }

    public Lexicon getLabelLexicon() {
        return labelLexicon;
    }
}
