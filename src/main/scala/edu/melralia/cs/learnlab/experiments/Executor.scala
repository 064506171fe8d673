package edu.melralia.cs.learnlab.experiments

import java.io.{ File, PrintWriter }
import java.util.Date

import akka.actor.Actor
import scala.sys.process._

import edu.melralia.cs.learnlab.logging._
import edu.melralia.cs.learnlab.utilities._

/** Runs an experiment.
  */ 
class Executor extends Actor {

  /**
   * Only RunExperiment is handled; each executor runs one experiment and then stops itself.
   */
  override def receive = {
    case RunExperiment(dir, experiment, parameters, logs) => {
      runExperiment(dir, experiment, parameters, logs)
    }
    // Any other message is silently ignored.
    case _ =>
  }

  //****************
  // Activities
  //****************

  /** Runs an experiment. */
  def runExperiment(dir: String,
    experiment: () => Experiment,
    options: ParameterSet,
    logs: List[Logger]) {

    // Save this ref so we can send messages back to the manager.
    val parent = context.parent

    // Create the experiment.
    val expt = experiment()

    // Create a file to communicate to the world that we're running.
    val running = createRunningFile(dir, expt)

    // Register the loggers with the experiment.
    logs foreach expt.registerLogger

    // Print the configuration of the experiment.
    printConfiguration(dir, expt, options)

    // Success is sent only after run returns normally; any Throwable goes to the catch and is
    // reported as Failure.
    try {
      expt.log.section(1, "Run information")
      expt.run(dir, options)
      parent ! Success(dir)
    } catch {
      case e: Throwable => {
        expt.log.error(s"Experiment ${expt.name} exception: ${e.getMessage()}")
        // Written as a file named "exception" in the experiment directory, replacing any existing
        // one, so a failed run leaves its stack trace on disk.
        val out = new PrintWriter(new File(dir + File.separator + "exception"))
        out.println(s"Exception: ${e.getMessage()}")
        e.printStackTrace(out)
        out.close()
        parent ! Failure(dir, e)
      }
    } finally {
      // The finally block runs on both outcomes, so the "running" marker is removed whether the
      // run succeeded or failed.
      expt.log.finalizeLog()
      running.delete()
    }
    // Stopping the actor here makes one experiment per executor.
    context.stop(self)
  }

  /** Indicates to the world that we're running this experiment. */
  def createRunningFile(dir: String, experiment: Experiment): File = {
    // PrintWriter truncates an existing marker and throws if dir does not exist.
    val running = new File(dir + File.separator + "running")
    val out = new PrintWriter(running)
    out.println(s"Running ${experiment.name}")
    out.close
    running
  }

  /** Prints basic information about the experiment to the log and to
    * a file for safe keeping.
    */
  def printConfiguration(dir: String,
    experiment: Experiment,
    parameters: ParameterSet) {

    // Get a few global configuration options.
    val randomSeed =
      // Falls back to seed 0 when the setting is not configured.
      LearnlabConfig.int("expt.random.seed", 0)

    // Create the output file.
    val out = new PrintWriter(new File(dir + File.separator + "configuration.txt"))

    // Print basic information.
    val timeStamp = new Date()
    List(
      s"Experiment: ${experiment.name}",
      "Documentation: \n\t" +
        experiment.documentation.split("""\n""").mkString("\n\t"),
      s"Time stamp: ${timeStamp}",
      s"Experiment id: ${dir}",
      s"Code repository status: ${repositoryInfo}"
    ) foreach out.println

    // Print the argument values to the command line.
    out.println("Parameters: ")
    parameters.keys foreach (arg => {
      val value = parameters(arg).toString()
      out.println(s"\t${arg.fullName}: ${value}")
    })
    out.println("Global settings: ")
    out.println(s"\texpt.random.seed: ${randomSeed}")
    out.close()

    //
    // Also print this information to the official log.
    //
    experiment.log.section(1, s"Experiment: ${experiment.name}")
    experiment.log.section(2, "Settings for this run")

    // Parameter settings.
    if (parameters.keys.isEmpty) {
      experiment.log.info("This experiment does not have any parameters!")
    } else {
      experiment.log.table(parameters.toTable)
    }

    experiment.log.info(s"Global random seed: ${randomSeed}")
  }

  /** The version of the git repository that we're running. */
  def repositoryInfo: String = {

    // The !! operator throws on a nonzero git exit code; any failure yields the fallback text
    // instead of aborting the run.
    try {
      val versionNumber = ("git rev-parse HEAD" !!).trim
      val branch = ("git rev-parse --abbrev-ref HEAD" !!).trim
      // Each remote line is indented two tabs to nest under "Remote:".
      val remote = ("git remote -v" !!).trim.split("""\n""").mkString("\n\t\t")
  "\tBranch: " + branch + "\n" +
  "\tVersion: " + versionNumber + "\n" +
  "\tRemote: " + remote

} catch {
  case _: Throwable => "No code version information available"
}
  }

}
