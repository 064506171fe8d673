package edu.melralia.cs.learnlab.jstruct.core;

/**
 * Base of the dense and sparse vectors. update adds a delta to one entry; add, subtract and scale
 * change this vector in place.
 */
public abstract class Vector {
    public abstract double dot(Vector x);

    public abstract double get(int i);

    public abstract void add(Vector x, double scale);

    public void add(Vector x) {
        add(x, 1.0);
    }

    public void subtract(Vector x) {
        add(x, -1.0);
    }

    public abstract void scale(double f);

    public double normSquared() {
        return dot(this);
    }

    public abstract int dimensionality();

    public abstract Vector cloneVector();

    /**
     * A copy whose entry i sits at startIndex + i, in a vector of newSize entries.
     */
    public abstract Vector cloneWithShift(int startIndex, int newSize);

    public abstract void update(int i, double delta);
}
