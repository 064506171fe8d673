package edu.melralia.cs.learnlab.jstruct.infer.ilp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Linear constraints over boolean (0/1) variables.
 */
public class BooleanConstraints {
    /**
     * At least one of the variables is true: x_1 + ... + x_n >= 1.
     */
    public static List<LinearConstraint> or(String... variables) {
        Map<String, Double> lhs = new HashMap<>();
        for (String variable : variables) {
            lhs.put(variable, 1.0);
        }
        List<LinearConstraint> constraints = new ArrayList<>();
        constraints.add(new LinearConstraint(lhs, LinearConstraint.GREATER_EQUAL, 1.0));
        return constraints;
    }
}
