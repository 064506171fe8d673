package edu.melralia.cs.learnlab.jstruct.infer;

import edu.melralia.cs.learnlab.jstruct.core.Structure;

/**
 * Inference for one input under fixed weights.
 */
public interface Inference<T> {
    Structure<T> argmax() throws Exception;
}
