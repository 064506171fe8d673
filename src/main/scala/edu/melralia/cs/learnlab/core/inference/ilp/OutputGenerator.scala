/*
 * Rebuilds an Example from a solved solver; ILPInference calls get only after a successful solve.
 */
package edu.melralia.cs.learnlab.core.inference.ilp

import edu.melralia.cs.learnlab.core.learning.Example
import edu.melralia.cs.learnlab.jstruct.infer.ilp.LinearSolver

trait OutputGenerator[InputType] {
  def get(input : InputType, solver : LinearSolver) : Example[InputType]
}
