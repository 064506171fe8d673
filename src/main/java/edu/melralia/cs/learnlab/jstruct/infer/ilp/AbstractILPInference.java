/*
 * Solves one input by integer linear programming, building a new model on each argmax call. The
 * subclass adds the variables, then each registered constraint generator contributes constraints
 * in the order it was added, and the output generator reads the Structure from the solved model.
 * Generators are kept across calls, so one added once shapes every later argmax.
 */
package edu.melralia.cs.learnlab.jstruct.infer.ilp;

import edu.melralia.cs.learnlab.jstruct.core.LoggingFacade;
import edu.melralia.cs.learnlab.jstruct.core.Structure;
import edu.melralia.cs.learnlab.jstruct.infer.Inference;

import java.util.ArrayList;
import java.util.List;

/**
 * ILP-based inference: subclasses add the variables, registered generators add the constraints,
 * and the output generator reads the structure back from the solved model.
 */
public abstract class AbstractILPInference<InputType> implements Inference<InputType> {
    private final InputType input;
    private final LinearSolverFactory solverFactory;
    private final ILPOutputGenerator<InputType> outputGenerator;
    protected final LoggingFacade logger;
    private final List<LinearConstraintGenerator<InputType>> constraintGenerators = new ArrayList<>();

    public AbstractILPInference(
            InputType input,
            LinearSolverFactory solverFactory,
            ILPOutputGenerator<InputType> outputGenerator,
            LoggingFacade logger
    ) {
        this.input = input;
        this.solverFactory = solverFactory;
        this.outputGenerator = outputGenerator;
        this.logger = logger;
    }

    protected abstract void addVariables(LinearSolver solver, InputType input);

    public void addConstraintGenerator(LinearConstraintGenerator<InputType> generator) {
        constraintGenerators.add(generator);
    }

    @Override
    public Structure<InputType> argmax() throws Exception {
        // A fresh solver is built on every argmax call and disposed once its output or status
        // is read.
        LinearSolver solver = solverFactory.makeSolver(input, outputGenerator, logger);
        solver.setMaximize(true);

        addVariables(solver, input);
        for (LinearConstraintGenerator<InputType> generator : constraintGenerators) {
            // Each argmax call has a new solver, so the generator is pointed at it before
            // getConstraints; a reference left from an earlier call would be to a disposed solver.
            generator.solver = solver;
            solver.addConstraints(generator.getConstraints(input));
        }

        solver.runSolver();

        if (solver.solved()) {
            Structure<InputType> output = outputGenerator.getOutput(input, solver);
            solver.dispose();
            return output;
        } else {
            // The status is read before dispose, then both logged and thrown as the exception
            // message.
            String status = solver.getModelStatus();
            solver.dispose();
            logger.error(status);
            throw new Exception(status);
        }
    }
}
