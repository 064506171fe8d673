package edu.melralia.cs.learnlab.jstruct.infer;

/**
 * An inference whose argmax maximises score plus loss against gold; loss() is that of the last
 * argmax.
 */
public interface LossAugmentedInference<T> extends Inference<T> {
    double loss();
}
