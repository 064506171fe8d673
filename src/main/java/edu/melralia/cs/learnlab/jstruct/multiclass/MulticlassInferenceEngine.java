/*
 * Produces inference objects that choose the highest-scoring label for a multiclass example by
 * scoring every label with the weights dotted against that label's shifted features. The
 * loss-augmented variant adds one to the score of every label other than the gold one and records
 * a 0/1 loss after argmax runs. The two factory methods choose the variant, and get sends each
 * call to the matching builder.
 */
package edu.melralia.cs.learnlab.jstruct.multiclass;

import edu.melralia.cs.learnlab.jstruct.core.Structure;
import edu.melralia.cs.learnlab.jstruct.core.Vector;
import edu.melralia.cs.learnlab.jstruct.infer.Inference;
import edu.melralia.cs.learnlab.jstruct.infer.InferenceEngine;
import edu.melralia.cs.learnlab.jstruct.infer.LossAugmentedInference;

public class MulticlassInferenceEngine<T> implements InferenceEngine<MulticlassExample<T>> {
    private boolean lossAugmentedInference;
    public static <T> MulticlassInferenceEngine<T> getInferenceEngine() {
        return new MulticlassInferenceEngine<>(false);
    }

    public static <T> MulticlassInferenceEngine<T> getLossAugmentedInferenceEngine() {
        return new MulticlassInferenceEngine<>(true);
    }

    private MulticlassInferenceEngine(boolean lossAugmentedInference) {
        this.lossAugmentedInference = lossAugmentedInference;
    }

    @Override
    public Inference<MulticlassExample<T>> get(Vector weights, Structure<MulticlassExample<T>> example) {
        if (!lossAugmentedInference) {
            return makeInference(weights, example);
        } else {
            return makeLossAugmentedInference(weights, example);
        }
    }


    /**
     * The example passed in must carry the gold label, because argmax reads it in order to add the
     * margin of one.
     */
    private Inference<MulticlassExample<T>> makeLossAugmentedInference(Vector weights, Structure<MulticlassExample<T>> example) {
        return new LossAugmentedInference<MulticlassExample<T>>() {
            boolean solved = false;
            double loss = 0.0;

            @Override
            public double loss() {
                // loss is only meaningful after argmax has run on this same object.
                if (!solved) {
                    throw new RuntimeException("Not solved yet!");
                } else {
                    return loss;
                }
            }

            @Override
            public Structure<MulticlassExample<T>> argmax() throws Exception {
                MulticlassExample<T> input = example.getInput();

                double bestScore = Double.NEGATIVE_INFINITY;
                MulticlassStructure<T> best = null;
                int gold = ((MulticlassStructure<T>) example).getLabel();

                for (int i=0; i < input.numLabels; i++) {
                    MulticlassStructure<T> proposal = new MulticlassStructure<>(input, i);
                    double score = weights.dot(proposal.getFeatures());

                    // Worked case: gold label 0 scores 2.0 and label 1 scores 1.5; after the
                    // margin, label 1 has 2.5 and wins, so loss becomes 1.0.
                    if (i != gold) {
                        score += 1.0d;
                    }

                    // Using >= means ties go to the later label index.
                    if (score >= bestScore) {
                        best = proposal;
                        bestScore = score;
                    }
                }

                assert best != null;
                if (best.getLabel() != gold) {
                    loss = 1.0;
                } else {
                    loss = 0.0;
                }
                solved = true;
                return best;
            }
        };
    }

    /**
     * Plain argmax over all labels; with numLabels zero the loop never runs and null is returned.
     */
    public Inference<MulticlassExample<T>> makeInference(Vector weights, Structure<MulticlassExample<T>> example) {
        return () -> {
            MulticlassExample<T> input = example.getInput();

            double bestScore = Double.NEGATIVE_INFINITY;
            MulticlassStructure<T> best = null;

            for (int i=0; i < input.numLabels; i++) {
                MulticlassStructure<T> proposal = new MulticlassStructure<>(input, i);
                double score = weights.dot(proposal.getFeatures());
                if (score >= bestScore) {
                    best = proposal;
                    bestScore = score;
                }
            }
            return best;
        };
    }
}
