/*
 * Dense vector of doubles where the logical value at index i is elements[i] times a shared
 * currentScale, so scale() is one multiplication instead of a pass over the array. Writers divide
 * by currentScale before storing and readers multiply by it. Indices beyond the array read as
 * zero, while writes grow the array to fit. Vectors can be written to and read back from a gzip
 * text form (a header line, the length, then index:value lines) or from a tab-separated form keyed
 * through a Lexicon.
 */
package edu.melralia.cs.learnlab.jstruct.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Class representing a dense vector using an array object.
 * Contains logic for efficiently scaling the vector.
 */
public class DenseVector extends Vector {

    /**
     * Stored entries; after grow the capacity can exceed the entries in use.
     */
    private double[] elements;
    /**
     * Multiplier applied to every stored entry; a logical value v is stored as v / currentScale.
     */
    private double currentScale;

    public DenseVector(int n) {
        elements = new double[n];
        currentScale = 1.0;
    }

    public DenseVector() {
        this(16);
    }

    // Creates a new dense copy of the given vector
    public DenseVector(Vector x) {
        // The argument must be a DenseVector or a SparseVector; any other Vector type fails the
        // cast in the else branch.
        if (x instanceof DenseVector) {
            DenseVector d = (DenseVector) x;
            // A zero scale means every logical value is zero, so a fresh zero array with scale 1
            // is used and later writes never divide by a zero scale.
            if (d.currentScale == 0.0) {
                elements = new double[d.elements.length];
                currentScale = 1.0;
            } else {
                elements = new double[d.elements.length];
                System.arraycopy(d.elements, 0, elements, 0, elements.length);
                currentScale = d.currentScale;
            }
        } else {
            SparseVector v = (SparseVector) x;
            elements = new double[v.dimensionality()];
            // Only the sparse keys are copied, and the dense length equals the sparse
            // dimensionality.
            for (int i : v.keys()) {
                elements[i] = v.get(i);
            }
            currentScale = 1.0;
        }
    }

    public DenseVector(double[] values) {
        elements = new double[values.length];
        System.arraycopy(values, 0, elements, 0, values.length);
        currentScale = 1.0;
    }

    public DenseVector(File file) throws IOException {
        GZIPInputStream is = new GZIPInputStream(new FileInputStream(file));
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        // The first line must read "Dense vector" and the second gives the length; each further
        // line is index:value holding the logical value, as written by save.
        if (!br.readLine().trim().equals("Dense vector"))
            throw new RuntimeException("Invalid input file: " + file.toString());
        int n = Integer.parseInt(br.readLine());
        elements = new double[n];
        currentScale = 1.0;
        String line;
        while ((line = br.readLine()) != null) {
            String[] parts = line.split(":");
            int i = Integer.parseInt(parts[0]);
            double val = Double.parseDouble(parts[1]);
            elements[i] = val;
        }
        br.close();
    }

    // allocates a new array with size at least n + 1
    private synchronized void grow(int n) {
        // Example: with 16 entries, grow(20) allocates max(21, 32) = 32; once the array holds
        // 1024*1024 or more entries only n + 1 are allocated, so large vectors grow one index at a
        // time.
        double ALPHA = 2.0;
        int newSize = n + 1;
        if (elements.length < 1024 * 1024)
            newSize = Math.max(newSize, (int) (ALPHA * elements.length));
        double[] newArray = new double[newSize];
        System.arraycopy(elements, 0, newArray, 0, elements.length);
        elements = newArray;
    }

    public double dot(Vector x) {
        double value = 0.0;
        if (x instanceof SparseVector) {
            SparseVector s = (SparseVector) x;
            for (int i : s.keys()) {
                // Keys beyond the stored length add nothing, since this vector reads as zero
                // there.
                if (i < elements.length) {
                    value += currentScale * elements[i] * x.get(i);
                }
            }
        } else {
            DenseVector d = (DenseVector) x;
            for (int i = 0; i < Math.min(elements.length, d.elements.length); i++) {
                // Zero entries are skipped, and the sum covers only the indices both arrays hold.
                if (d.elements[i] == 0.0 || elements[i] == 0.0)
                    continue;
                value += d.elements[i] * elements[i] * currentScale * d.currentScale;
            }
        }
        return value;
    }

    public double get(int i) {
        // Out-of-range indices, including negative ones, read as zero.
        if (i < 0 || i >= elements.length) return 0.0;
        else return currentScale * elements[i];
    }

    public synchronized void set(int i, double value) {
        // grow(i) guarantees at least i + 1 entries, so index i is valid afterwards.
        if (i >= elements.length) grow(i);
        assert i < elements.length;
        elements[i] = value / currentScale;
    }

    public synchronized void update(int i, double delta) {
        if (i >= elements.length) grow(i);
        // Example: with currentScale 2, update(i, 4) adds 2 to the stored entry, which raises the
        // logical value by 4.
        elements[i] += delta / currentScale;
    }

    public synchronized void add(Vector x, double scale) {
        if (x instanceof SparseVector) {
            SparseVector s = (SparseVector) x;
            if (s.keys().length > 0) {
                // Growing once to the largest key means no reallocation is needed inside the loop.
                int maxIndex = s.keys()[MathUtils.argmax(s.keys())];
                if (maxIndex >= elements.length) grow(maxIndex);
                for (int i: s.keys()) {
                    elements[i] += scale * x.get(i) / currentScale;
                }
            }
        } else {
            DenseVector d = (DenseVector) x;
            if (d.elements.length > elements.length) grow(d.elements.length);
            for (int i = 0; i < Math.min(elements.length, d.elements.length); i++) {
                if (d.elements[i] == 0.0) continue;
                // The other vector's stored value is turned into its logical value, then divided
                // by this vector's scale to get the stored increment.
                elements[i] += scale * d.elements[i] * d.currentScale / currentScale;
            }
        }
    }

    public void scale(double f) {
        // Scaling by zero replaces the array with zeros and resets the scale to 1, so set and
        // update never divide by zero afterwards.
        if (f == 0.0) {
            elements = new double[elements.length];
            currentScale = 1.0;
        } else {
            currentScale *= f;
        }
    }

    public int dimensionality() {
        return elements.length;
    }

    public Vector cloneVector() {
        return new DenseVector(this);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < elements.length-1; i++) {
            // Prints logical values separated by commas; an empty array gives "[]".
            sb.append(elements[i]*currentScale).append(", ");
        }
        if (elements.length > 0)
            sb.append(elements[elements.length-1] * currentScale);
        sb.append("]");
        return sb.toString();
    }

    public void save(File file) throws IOException {
        PrintStream ps = new PrintStream(new GZIPOutputStream(new FileOutputStream(file)));
        ps.println("Dense vector");
        ps.println("" + elements.length);
        for (int i = 0; i < elements.length; i++) {
            // Only non-zero entries are written, each multiplied by currentScale so the file holds
            // logical values.
            if (elements[i] != 0) {
                ps.println(i + ":" + elements[i] * currentScale);
            }
        }
        ps.close();
    }

    public void saveVerbose(File file, Lexicon lexicon) throws IOException {
        PrintStream ps = new PrintStream(file);
        for (int i = 0; i < elements.length; i++) {
            if (elements[i] != 0) {
                // Each line is the lexicon string for the index, a tab, then the logical value,
                // which is the form readVerbose parses.
                ps.println(lexicon.lookup(i) + "\t" + (elements[i] * currentScale));
            }
        }
        ps.close();
    }

    public void readVerbose(File file, Lexicon lexicon) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        String line;
        while ((line = br.readLine()) != null) {
            String[] parts = line.split("\t");
            String key = parts[0];
            // Unknown keys are added here. If the lexicon is locked, the add is ignored, lookup
            // gives -1 and the weight is skipped.
            lexicon.add(key);
            int k = lexicon.lookup(key);
            double v = Double.parseDouble(parts[1]);
            if (k >= 0) set(k, v);
        }
        br.close();
    }

    @Override
    public Vector cloneWithShift(int startIndex, int newSize) {
        // The capacity can exceed the entries in use, so only up to the last non-zero is copied.
        int size = elements.length;
        while (size > 0 && elements[size - 1] == 0.0) size--;
        // Example: stored [1, 2, 0, 0] with startIndex 3 and newSize 6 trims to size 2 and yields
        // [0, 0, 0, 1, 2, 0].
        assert startIndex + size <= newSize;
        double[] d = new double[newSize];
        System.arraycopy(elements, 0, d, startIndex, size);
        DenseVector v = new DenseVector(d);
        // Copying the scale keeps the shifted stored entries meaning the same logical values.
        v.currentScale = currentScale;
        return v;
    }
}
