package edu.melralia.cs.learnlab.jstruct.core;

import gnu.trove.map.hash.TIntDoubleHashMap;

import java.util.Arrays;

/**
 * Class representing a sparse vector as a map from index to value. Like DenseVector, it keeps a
 * pending scale so that scale() runs in constant time: logical entry i is currentScale * map[i].
 */
public class SparseVector extends Vector {
    private TIntDoubleHashMap elements;
    private double currentScale = 1.0;
    // one past the largest key ever stored
    private int size = 0;

    public SparseVector(int capacity) {
        elements = new TIntDoubleHashMap(Math.max(capacity, 1));
    }

    /**
     * Keys and values are paired by position; a repeated key sums its values.
     */
    public SparseVector(int[] keys, double[] values) {
        this(keys.length);
        for (int i = 0; i < keys.length; i++) {
            update(keys[i], values[i]);
        }
    }

    public int[] keys() {
        return elements.keys();
    }

    /**
     * Values in the order of keys(), with the pending scale applied.
     */
    public double[] values() {
        double[] values = elements.values();
        for (int i = 0; i < values.length; i++) values[i] *= currentScale;
        return values;
    }

    public double get(int i) {
        return currentScale * elements.get(i);
    }

    public synchronized void update(int i, double delta) {
        double stored = delta / currentScale;
        elements.adjustOrPutValue(i, stored, stored);
        size = Math.max(size, i + 1);
    }

    public double dot(Vector x) {
        double value = 0.0;
        if (x instanceof SparseVector && ((SparseVector) x).elements.size() < elements.size()) {
            return x.dot(this);
        }
        for (int i : elements.keys()) {
            value += get(i) * x.get(i);
        }
        return value;
    }

    public synchronized void add(Vector x, double scale) {
        if (x instanceof SparseVector) {
            SparseVector s = (SparseVector) x;
            for (int i : s.keys()) {
                update(i, scale * s.get(i));
            }
        } else {
            for (int i = 0; i < x.dimensionality(); i++) {
                double v = x.get(i);
                if (v != 0.0) update(i, scale * v);
            }
        }
    }

    public void scale(double f) {
        // As in DenseVector, a zero factor clears the entries instead of making the scale 0.
        if (f == 0.0) {
            elements = new TIntDoubleHashMap();
            currentScale = 1.0;
        } else {
            currentScale *= f;
        }
    }

    public int dimensionality() {
        return size;
    }

    public Vector cloneVector() {
        return new SparseVector(keys(), values());
    }

    @Override
    public Vector cloneWithShift(int startIndex, int newSize) {
        int[] keys = keys();
        for (int i = 0; i < keys.length; i++) keys[i] += startIndex;
        return new SparseVector(keys, values());
    }

    public String toString() {
        int[] keys = keys();
        Arrays.sort(keys);
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(keys[i]).append(":").append(get(keys[i]));
        }
        return sb.append("}").toString();
    }
}
