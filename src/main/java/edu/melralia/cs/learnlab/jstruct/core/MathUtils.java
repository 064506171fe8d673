/*
 * Each argmax returns the index of the largest element; ties keep the earliest index, and an empty
 * array gives 0.
 */
package edu.melralia.cs.learnlab.jstruct.core;

public class MathUtils {
    public static int argmax(int... a) {
        int max = 0;
        for (int i = 1; i < a.length; i++) {
            if (a[max] < a[i])
                max = i;
        }
        return max;
    }

    public static int argmax(double... a) {
        int max = 0;
        for (int i = 1; i < a.length; i++) {
            if (a[max] < a[i])
                max = i;
        }
        return max;
    }
}
