package edu.melralia.cs.learnlab.jstruct.infer.ilp;

import java.util.List;

/**
 * Add variables and constraints, call runSolver, then check solved() before reading any value.
 * dispose releases the solver once it is no longer needed.
 */
public interface LinearSolver {
    void addVariable(InferenceVariable variable);

    void addConstraint(LinearConstraint constraint);

    void addConstraints(List<LinearConstraint> constraints);

    int numVariables();

    void runSolver() throws Exception;

    boolean solved();

    boolean timedOut();

    boolean getBooleanValue(String var) throws Exception;

    double getRealValue(String var) throws Exception;

    int getIntegerValue(String var) throws Exception;

    double objectiveValue() throws Exception;

    void reset();

    void setMaximize(boolean maximize);

    boolean unsatisfied();

    String getModelStatus() throws Exception;

    void dispose();
}
