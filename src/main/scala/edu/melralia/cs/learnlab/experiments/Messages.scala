/*
 * Immutable message types for launching, registering, running, monitoring and stopping
 * experiments; launches name an experiment, while later messages identify a run by its directory
 * string.
 */
package edu.melralia.cs.learnlab.experiments

import edu.melralia.cs.learnlab.logging.Logger

/* Experiment messages */
case class LaunchExperiment(experimentName: String, parameters: ParameterSet)
case class LaunchExperimentCmdLine(experimentName: String, parameters: Array[String])
case class ReportLaunch(experimentName: String, dir: String)
/**
 * Holds a factory function rather than an instance, so each call can yield a new Experiment.
 */
case class RegisterExperiment(experiment: () => Experiment)
case class RunExperiment(exptDir: String, experiment: () => Experiment, parameters: ParameterSet, logs: List[Logger])
case class InvalidExperiment(name: String)
case class NotEnoughArguments(name: String, set: Set[String])
case class MonitorExperiment(dir: String)
case class StopMonitoring(dir: String)
case class KillExperiment(dir: String)
case class Success(dir: String)
case class Failure(dir: String, exception: Throwable)
case object CheckJobStatus
