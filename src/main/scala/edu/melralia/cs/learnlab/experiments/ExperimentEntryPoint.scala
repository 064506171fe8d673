/*
 * Registers each experiment factory a subclass supplies with one command-line manager rooted at
 * the configured experiment directory, then passes the program arguments to it.
 */
package edu.melralia.cs.learnlab.experiments

import edu.melralia.cs.learnlab.logging._
import edu.melralia.cs.learnlab.utilities._

/** The main entry point for experiments. 
  */
trait ExperimentEntryPoint extends HasConfig {

  def allExperiments: Seq[() => Experiment]

  def loggerFactory(dir: String): List[Logger] =
    List(new LogbackFileLogger(dir), new HTMLLogger(dir))

  val cmd =
    new CommandLineExperimentManager (
      experimentDirectory,
      loggerFactory _
    )

  def main(args: Array[String]): Unit = {
    // Only the factories are added, so no experiment is constructed at this point.
    allExperiments.foreach (e => cmd += e)
    cmd.run(args)
  }
}
