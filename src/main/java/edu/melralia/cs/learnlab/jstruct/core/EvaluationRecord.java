/*
 * Counts gold and predicted labels of classification outcomes in one string-keyed map, and derives
 * accuracy and per-label precision, recall and F1 from those counts. record adds one outcome, and
 * consolidate sums another record's counts into this one.
 */
package edu.melralia.cs.learnlab.jstruct.core;

import gnu.trove.map.hash.TObjectIntHashMap;
import gnu.trove.procedure.TObjectIntProcedure;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Class for storing evaluation results. Contains basic book-keeping
 * data and functions for evaluation metrics.
 */
public class EvaluationRecord {
    /**
     * TOTAL and CORRECT serve as global counters; GOLD, PREDICTED and CORRECT are also appended to
     * a label to form per-label counter keys.
     */
    public static final String TOTAL = ":total:";
    public static final String GOLD = ":gold-label";
    public static final String PREDICTED = ":predicted-label";
    public static final String CORRECT = ":correct:";

    // stores the total counts for each gold, predicted, and gold+predicted pair
    private TObjectIntHashMap<String> data;
    private Set<String> labels;

    public EvaluationRecord() {
        data = new TObjectIntHashMap<>();
        labels = new HashSet<>();
    }

    // helper methods for incrementing the data and doing safe division
    private void increment(String key) {
        data.adjustOrPutValue(key, 1, 1);
    }
    private double safeDivide(double x, double y) {
        // A zero denominator gives 0, so an empty record reports accuracy 0 and error 1.
        if (y == 0.0)
            return 0.0;
        else
            return (1.0 * x) / y;
    }

    public void record(String goldLabel, String predictedLabel) {
        labels.add(goldLabel);
        labels.add(predictedLabel);

        increment(TOTAL);
        increment(goldLabel+GOLD);
        increment(predictedLabel+PREDICTED);

        // Example: record(A, A) then record(A, B) gives TOTAL 2 and CORRECT 1, so accuracy is 0.5,
        // precision(A) is 1/1 and recall(A) is 1/2.
        if (goldLabel.equals(predictedLabel)) {
            increment(CORRECT);
            increment(goldLabel+CORRECT);
        }
    }

    public Set<String> allLabels() {
        return Collections.unmodifiableSet(labels);
    }

    public double accuracy() {
        // Keys never incremented read as the map's default of 0.
        return safeDivide(data.get(CORRECT), data.get(TOTAL));
    }

    public double error() {
        return 1.0 - accuracy();
    }

    public double precision(String label) {
        return safeDivide(data.get(label+CORRECT), data.get(label+PREDICTED));
    }

    public double recall(String label) {
        return safeDivide(data.get(label+CORRECT), data.get(label+GOLD));
    }

    public double f1(String label) {
        double prec = precision(label);
        double rec = recall(label);
        // Example: precision 1 and recall 0.5 give 2 * 0.5 / 1.5, about 0.667.
        return safeDivide(2 * prec * rec, prec + rec);
    }

    public boolean hasError() {
        // True when at least one recorded pair had differing labels.
        return data.get(TOTAL) != data.get(CORRECT);
    }

    public void consolidate(EvaluationRecord other) {
        other.data.forEachEntry(new TObjectIntProcedure<String>() {
            @Override
            public boolean execute(String key, int incr) {
                // Counts add key by key, so consolidating per-fold records yields the combined
                // counts of all folds.
                data.adjustOrPutValue(key, incr, incr);
                return true;
            }
        });
        labels.addAll(other.labels);
    }
}
