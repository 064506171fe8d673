/*
 * Carries one multiclass input: a payload, the number of possible labels, and the feature vector
 * with its per-label dimension, which MulticlassStructure uses to place features into a label's
 * block.
 */
package edu.melralia.cs.learnlab.jstruct.multiclass;

import edu.melralia.cs.learnlab.jstruct.core.Vector;

public class MulticlassExample<T> {
    public final T example;
    public final int numLabels;
    /**
     * Size of one label's block of features, including the bias slot when the reader adds one.
     */
    public final int totalNumFeatures;
    public final Vector features;

    public MulticlassExample(T example, int numLabels, int totalNumFeatures, Vector features) {
        this.example = example;
        this.numLabels = numLabels; // The total number of labels this structure could take
        this.totalNumFeatures = totalNumFeatures;
        this.features = features;
    }

    public String toString() {
        return "Features: " + features.toString() + "\tNum labels=" + numLabels;
    }
}
