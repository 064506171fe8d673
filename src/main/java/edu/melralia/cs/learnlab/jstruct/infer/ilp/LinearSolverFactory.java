/*
 * Builds a fresh solver for each instance to be solved.
 */
package edu.melralia.cs.learnlab.jstruct.infer.ilp;

import edu.melralia.cs.learnlab.jstruct.core.LoggingFacade;

public interface LinearSolverFactory {
    <T> LinearSolver makeSolver(
            T instance,
            ILPOutputGenerator<T> outputGenerator,
            LoggingFacade logger
    );

    /**
     * Ignores the instance and output generator and returns a new GurobiSolver each call.
     */
    LinearSolverFactory gurobiFactory = new LinearSolverFactory() {
        public <T> LinearSolver makeSolver(T instance, ILPOutputGenerator<T> outputGenerator, LoggingFacade logger) {
            return new GurobiSolver(logger);
        }
    };
}
