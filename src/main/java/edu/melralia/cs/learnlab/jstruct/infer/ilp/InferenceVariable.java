/*
 * Names a solver variable, its objective weight and its type. The three factories fix the type;
 * GurobiSolver turns Boolean into binary and Integer or Real into unbounded variables.
 */
package edu.melralia.cs.learnlab.jstruct.infer.ilp;

public class InferenceVariable {
    public enum VariableType {
        Boolean,
        Integer,
        Real
    }

    String name;
    double coeff;
    VariableType type;

    /**
     * Package-private, so outside code builds variables through the factories.
     */
    InferenceVariable(String name, double coeff, VariableType type) {
        this.name = name;
        this.coeff = coeff;
        this.type = type;
    }

    public static InferenceVariable bool(String name, double coeff) {
        return new InferenceVariable(name, coeff, VariableType.Boolean);
    }


    public static InferenceVariable integer(String name, double coeff) {
        return new InferenceVariable(name, coeff, VariableType.Integer);
    }

    public static InferenceVariable real(String name, double coeff) {
        return new InferenceVariable(name, coeff, VariableType.Real);
    }

}
