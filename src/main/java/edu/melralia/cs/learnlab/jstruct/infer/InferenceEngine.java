package edu.melralia.cs.learnlab.jstruct.infer;

import edu.melralia.cs.learnlab.jstruct.core.Structure;
import edu.melralia.cs.learnlab.jstruct.core.Vector;

/**
 * Makes the inference for an example under the weights w.
 */
public interface InferenceEngine<T> {
    Inference<T> get(Vector w, Structure<T> example);
}
