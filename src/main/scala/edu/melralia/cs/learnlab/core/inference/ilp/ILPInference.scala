package edu.melralia.cs.learnlab.core.inference.ilp

import edu.melralia.cs.learnlab.core.learning.{Example, Inference}
import edu.melralia.cs.learnlab.logging.HasLogging

/**
 * A ILP-based inference object.
 *
 */
abstract class ILPInference[InputType](input : InputType,
                          solverType : SolverFactory,
                          variableGenerator : VariableGenerator[InputType],
                          outputGenerator: OutputGenerator[InputType]
                         ) extends Inference[InputType] with HasLogging {

  /**
   * All of the constraint generators for inference
   */
  def constraintGenerators : List[ConstraintGenerator[InputType]]

  override def argmax: Example[InputType] = {
    // A fresh solver is built on every argmax call and disposed once its output or status
    // is read.
    val solver = solverType.get(input, outputGenerator)

    solver.setMaximize(true)

    // Add variables and constraints
    variableGenerator.variables(input).foreach(solver.addVariable(_))
    // Constraints from every generator are added in list order, all before the solve.
    constraintGenerators.foreach(generator => {
      generator.constraints(input).foreach(solver.addConstraint(_))
    })

    // Solve
    solver.runSolver()

    // Extract solution
    if(solver.solved()) {
      val output = outputGenerator.get(input, solver)
      solver.dispose()
      output
    }
    else {
      // On failure the model status is logged and thrown, so no partial output is returned.
      val status = solver.getModelStatus()
      solver.dispose()
      log.error(status)
      throw new Exception(status)
    }
  }
}
