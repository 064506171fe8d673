/*
 * Entry point listing the experiments it can run, each as a factory that builds a fresh
 * LibLinearFormatExperiment when called.
 */
package edu.melralia.cs.learnlab.core

import edu.melralia.cs.learnlab.core.models.multiclass.LibLinearFormatExperiment
import edu.melralia.cs.learnlab.experiments.{ExperimentEntryPoint, Experiment}

object LearnLab extends ExperimentEntryPoint {
  override def allExperiments: Seq[() => Experiment] = Seq (
    () => new LibLinearFormatExperiment()(random)
  )
}
