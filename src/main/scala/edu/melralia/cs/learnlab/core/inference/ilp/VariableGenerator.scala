/*
 * Defines how an input is turned into its list of inference variables.
 */
package edu.melralia.cs.learnlab.core.inference.ilp

import edu.melralia.cs.learnlab.jstruct.infer.ilp.InferenceVariable

trait VariableGenerator[InputType] {
  def variables(input: InputType): List[InferenceVariable]
}
