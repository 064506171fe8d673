/*
 * Runs ILP inference by passing every variable the generator produces for the input, unchanged, to
 * the solver.
 */
package edu.melralia.cs.learnlab.jstruct.infer.ilp;

import edu.melralia.cs.learnlab.jstruct.core.LoggingFacade;

public class ILPInference<InputType> extends AbstractILPInference<InputType> {
    private final ILPVariableGenerator<InputType> variableGenerator;

    public ILPInference(
            InputType input,
            LinearSolverFactory solverFactory,
            ILPVariableGenerator<InputType> variableGenerator,
            ILPOutputGenerator<InputType> outputGenerator,
            LoggingFacade logger
    ) {
        super(input, solverFactory, outputGenerator, logger);
        this.variableGenerator = variableGenerator;
    }

    protected void addVariables(LinearSolver solver, InputType input) {
        // Each generated variable is added with its own weight and type.
        variableGenerator.variables(input).forEach(solver::addVariable);
    }
}
