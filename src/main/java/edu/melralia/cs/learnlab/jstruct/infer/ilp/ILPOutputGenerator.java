/*
 * Contract for reading a structure back from a solved solver for one input.
 */
package edu.melralia.cs.learnlab.jstruct.infer.ilp;

import edu.melralia.cs.learnlab.jstruct.core.Structure;

public interface ILPOutputGenerator<InputType> {
    Structure<InputType> getOutput(InputType input, LinearSolver linearSolver) throws Exception;
}
