/*
 * Turns experiment lifecycle messages sent to an actor into calls on a Reporter. Launches, kills
 * and successes go to message, while failures, missing arguments and invalid experiments go to
 * error.
 */
package edu.melralia.cs.learnlab.experiments

import akka.actor.Actor

trait Reporter {
  def error(string: String)
  def error(string: String, exception: Throwable)
  def message(string: String)
}

class ReporterActor(reporter: Reporter) extends Actor{
  override def receive: Receive = {
    case ReportLaunch(experimentName, dir) =>
      reporter.message(s"Launched experiment $experimentName. Experiment directory: $dir")

    case KillExperiment(dir) =>
      reporter.message(s"Experiment $dir killed")

    case Success(dir) =>
      reporter.message(s"Experiment $dir completed successfully")
      
    case Failure(dir, exception) =>
      reporter.error(s"Experiment $dir failed", exception)

    case NotEnoughArguments(expt, set) =>
      reporter.error(s"All required arguments not supplied for $expt. Missing: $set")

    case InvalidExperiment(expt) =>
      reporter.error(s"Invalid experiment $expt")

    // Any other message is dropped silently rather than left unhandled.
    case _ =>
  }
}
