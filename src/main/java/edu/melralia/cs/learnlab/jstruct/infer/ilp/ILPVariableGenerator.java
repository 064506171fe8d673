/*
 * Contract for producing the weighted ILP variables for one input.
 */
package edu.melralia.cs.learnlab.jstruct.infer.ilp;

import java.util.List;

public interface ILPVariableGenerator<Input> {
    List<InferenceVariable> variables(Input input);
}
