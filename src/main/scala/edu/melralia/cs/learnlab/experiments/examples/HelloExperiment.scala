/*
 * A minimal experiment whose run ignores its directory and parameters and only logs a greeting; it
 * reports itself under the name "hello".
 */
package edu.melralia.cs.learnlab.experiments.examples

import edu.melralia.cs.learnlab.experiments.Experiment
import edu.melralia.cs.learnlab.experiments.ParameterSet

class HelloExperiment extends Experiment {
  override def run(experimentDir: String, params: ParameterSet): Unit = {
    log.info("Hello Experiment System")
  }

  override def description = "A very simple test experiment"

  override def name = "hello"
}
