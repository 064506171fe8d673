package edu.melralia.cs.learnlab.jstruct.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Class that represents an abstract dataset consisting of a collection of data points
 * (each represented by an object). The size is the number of items.
 */
public abstract class Dataset<T> {
    // shuffle the data either by virtually modifying the indexing or by
    // creating a whole new dataset in memory
    public abstract void shuffle(Random random);

    // return the number of data items
    public abstract int size();

    // return a data item based on its index
    public abstract Structure<T> get(int i);

    // return a randomly-sampled view of the dataset of the specified size
    // note: assumes that sampleSize <= size()
    public Dataset<T> subsample(Random rng, int sampleSize) {
        // create and shuffle the index array
        List<Integer> allIndices = new ArrayList<>();
        // Builds a full index list on every call, so the cost grows with size() even for small
        // samples.
        for (int i = 0; i < size(); i++) allIndices.add(i);
        Collections.shuffle(allIndices, rng);

        // use the first sampleSize elements of the array as indices
        List<Integer> indices = allIndices.subList(0, sampleSize);
        // indices is a subList backed by allIndices. A sampleSize above size() has already failed
        // there with IndexOutOfBoundsException.
        return new Dataset<T>() {
            @Override
            // only the view's indices are reordered; the original dataset is left unchanged
            public void shuffle(Random random) {
                Collections.shuffle(indices, random);
            }

            @Override
            public int size() { return sampleSize; }

            @Override
            public Structure<T> get(int i) {
                // Reads resolve through the parent's current get, so reordering the parent in
                // place changes what this view returns.
                return Dataset.this.get(indices.get(i));
            }
        };
    }
}
