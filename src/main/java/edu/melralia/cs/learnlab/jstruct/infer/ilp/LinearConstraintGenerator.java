/*
 * Supplies the constraints for an instance and those a candidate structure breaks, and combines
 * two generators into one.
 */
package edu.melralia.cs.learnlab.jstruct.infer.ilp;

import edu.melralia.cs.learnlab.jstruct.core.Structure;

import java.util.List;

public abstract class LinearConstraintGenerator<T> {
    public final String name;

    /**
     * Starts null; getSolver returns whatever has been assigned since.
     */
    LinearSolver solver = null;

    protected LinearSolver getSolver() {
        return solver;
    }

    public LinearConstraintGenerator(String name) {
        this.name = name;
    }

    public abstract List<LinearConstraint> getConstraints(T instance);

    public abstract List<LinearConstraint> getViolatedConstraints(Structure<T> candidate);

    /**
     * The combined name joins both, e.g. "A & B". The other generator's constraints are appended
     * to the list this generator returns, so that list must accept additions.
     */
    public LinearConstraintGenerator<T> and(LinearConstraintGenerator<T> other) {
        return new LinearConstraintGenerator<T>(this.name + " & " + other.name) {
            public List<LinearConstraint> getConstraints(T instance) {
                List<LinearConstraint> constraints = LinearConstraintGenerator.this.getConstraints(instance);
                constraints.addAll(other.getConstraints(instance));
                return constraints;
            }

            public List<LinearConstraint> getViolatedConstraints(Structure<T> candidate) {
                List<LinearConstraint> constraints = LinearConstraintGenerator.this.getViolatedConstraints(candidate);
                constraints.addAll(other.getViolatedConstraints(candidate));
                return constraints;
            }
        };
    }
}
