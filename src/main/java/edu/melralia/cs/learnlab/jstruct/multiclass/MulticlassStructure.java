/*
 * Pairs a multiclass input with one candidate label and builds the joint feature vector by moving
 * the input features into that label's block of a vector sized numLabels times the per-label
 * dimension. Labels outside the range 0 to numLabels-1 are rejected at construction. Equality and
 * hashing use both the input and the label.
 */
package edu.melralia.cs.learnlab.jstruct.multiclass;

import edu.melralia.cs.learnlab.jstruct.core.Structure;
import edu.melralia.cs.learnlab.jstruct.core.Vector;

public class MulticlassStructure<T> implements Structure<MulticlassExample<T>> {
    private final MulticlassExample<T> input;
    private final int label;

    public MulticlassStructure(MulticlassExample<T> input, int label) {
        // Valid labels run from 0 to numLabels-1; the message's upper bound is exclusive.
        if (label < 0 || label >= input.numLabels) {
            throw new RuntimeException("Label = " + label + ", expecting a number between 0 and " + input.numLabels);
        }
        this.input = input;
        this.label = label;
    }

    @Override
    public MulticlassExample<T> getInput() {
        return input;
    }

    @Override
    public Vector getFeatures() {
        // Worked case: label 2, with 7 features per label and 3 labels, gives shift 14 and a joint
        // size of 21.
        int shift = label * input.totalNumFeatures;
        int totalNumFeatures = input.numLabels * input.totalNumFeatures;
        return input.features.cloneWithShift(shift, totalNumFeatures);
    }

    public int getLabel() {
        return label;
    }

    public String toString() {
        return "Label=" + label;
    }

    @Override
    public boolean equals(Object o) {
        // MulticlassExample does not override equals, so inputs are equal only when they are the
        // same object.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MulticlassStructure<?> that = (MulticlassStructure) o;

        if (label != that.label) return false;
        if (!input.equals(that.input)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal structures hash alike.
        int result = input.hashCode();
        result = 31 * result + label;
        return result;
    }
}
