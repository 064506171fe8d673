/*
 * Registers a single experiment, built lazily by a factory function, with an experiment entry
 * point.
 */
package edu.melralia.cs.learnlab.experiments.examples

import edu.melralia.cs.learnlab.experiments.ExperimentEntryPoint

object ExampleMain extends ExperimentEntryPoint {
  def allExperiments = Seq(
    () => new HelloExperiment()
  )
}
