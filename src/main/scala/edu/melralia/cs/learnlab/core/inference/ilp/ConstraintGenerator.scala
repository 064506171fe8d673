/*
 * Builds the linear constraints for one input; ILPInference adds every generator's constraints to
 * its solver before solving.
 */
package edu.melralia.cs.learnlab.core.inference.ilp

import edu.melralia.cs.learnlab.jstruct.infer.ilp.{LinearConstraint, LinearSolver}

/**
 * A ILP constraint generator.
 */
trait ConstraintGenerator[InputType] {
  def name : String

  def solver : Option[LinearSolver] = None

  def constraints(input : InputType) : List[LinearConstraint]
}
