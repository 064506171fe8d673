/*
 * Holds a linear constraint as a name-to-coefficient map, a sense and a right-hand side, can check
 * an assignment against it, and has a unique name per construction.
 */
package edu.melralia.cs.learnlab.jstruct.infer.ilp;

import gnu.trove.map.hash.TObjectDoubleHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LinearConstraint {
    /**
     * These sense chars are passed straight to the Gurobi constraint as its sense.
     */
    public static final char EQUAL = '=';
    public static final char LESS_EQUAL = '<';
    public static final char GREATER_EQUAL = '>';

    /**
     * Shared across all constraints; each construction takes the next value, giving names c0, c1,
     * ...
     */
    private static long counter = 0;

    public final double rhs;

    public final char sense;

    private final TObjectDoubleHashMap<String> lhs;

    public final String name;

    /**
     * Copies the caller's map, so later edits to it do not change the constraint.
     */
    public LinearConstraint(Map<String, Double> lhs, char type, double value) {
        this.lhs = new TObjectDoubleHashMap<>();
        for (Map.Entry<String, Double> entry : lhs.entrySet()) {
            this.lhs.put(entry.getKey(), entry.getValue());
        }
        this.name = "c" + (counter++);
        rhs = value;
        sense = type;
    }

    public Set<String> variables() {
        return this.lhs.keySet();
    }

    /**
     * Sorted keys give stable text, e.g. {y:-1, x:2} with '<' and 3 prints "+2.0 x -1.0 y  < 3.0".
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        List<String> keys = new ArrayList<>(lhs.keySet());
        Collections.sort(keys);
        for (String key : keys) {
            double co = lhs.get(key);
            String sign = "+";
            if (co < 0) {
                sign = "";
            }
            buf.append(sign + co + " " + key + " ");
        }
        buf.append(" " + sense + " " + rhs);
        return buf.toString();
    }

    /**
     * Variables missing from either side count as zero. '=' allows 1e-5 error, and any sense but
     * '=' or '<' is checked as >=. E.g. x+y >= 1 with {x:0, y:1} gives 1 >= 1, true.
     */
    public boolean isSatisfied(Map<String, Double> assignment) {
        double lhsValue = 0.0;
        for (Map.Entry<String, Double> entry : assignment.entrySet()) {
            double co = entry.getValue();
            double objCo = 0.0;
            if (lhs.containsKey(entry.getKey())) {
                objCo = lhs.get(entry.getKey());
            }
            lhsValue += objCo * co;
        }

        if (sense == EQUAL) {
            return Math.abs(lhsValue - rhs) <= 0.00001;
        } else if (sense == LESS_EQUAL) {
            return lhsValue <= rhs;
        } else {
            return lhsValue >= rhs;
        }
    }

    public double getVariableCoefficient(String var) {
        return lhs.get(var);
    }
}
