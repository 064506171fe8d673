/*
 * Supplies LinearSolver instances for structured inference; gurobiFactory builds a new
 * GurobiSolver on each call.
 */
package edu.melralia.cs.learnlab.core.inference.ilp

import edu.melralia.cs.learnlab.jstruct.infer.ilp.GurobiSolver
import edu.melralia.cs.learnlab.jstruct.infer.ilp.LinearSolver

/**
 * Creates the linear solvers used for structured output inference.
 */
trait SolverFactory {
  def get[T](input: T, outputGenerator: OutputGenerator[T]): LinearSolver
}

object SolverFactory {
  val gurobiFactory = new SolverFactory {
    override def get[T](input: T, outputGenerator: OutputGenerator[T]): GurobiSolver = {
      // The input and output generator are ignored, so every call gets its own solver.
      new GurobiSolver(InferenceLoggingFacade)
    }
  }
  
}
