package edu.melralia.cs.learnlab.jstruct.core;

/**
 * An input together with one output for it; getFeatures is the joint feature vector of the pair.
 */
public interface Structure<T> {
    T getInput();

    Vector getFeatures();
}
