/*
 * An Akka actor that registers experiment factories by name, launches each run in a freshly
 * numbered directory, and passes lifecycle events on to a reporter actor and a directory monitor
 * actor. A launch checks required parameters, starts an Executor child, initializes any HTML
 * loggers, then sends RunExperiment, MonitorExperiment and ReportLaunch. Success, failure or a
 * kill tells the monitor to stop watching that directory. Runners are death-watched, and the actor
 * system shuts down once the last one terminates.
 */
package edu.melralia.cs.learnlab.experiments

import akka.actor._
import scala.concurrent.duration._
import scala.collection.mutable

import edu.melralia.cs.learnlab.utilities.IOUtils
import edu.melralia.cs.learnlab.logging.{Logger,HTMLLogger}

object Manager {
	def reporter(r:Reporter) = Props(new ReporterActor(r))
	def monitor(dir:String) = Props(new Monitor(dir))
}

class Manager(experimentDir:String, loggerFactory:(String => List[Logger]), reporter:Reporter) extends Actor {
	import context._
	/**
	 * Stores factories rather than instances, so each launch builds a fresh Experiment.
	 */
	private val experiments = mutable.Map[String, () => Experiment]()
	private val monitor = actorOf(Manager.monitor(experimentDir), "experiment-monitor")
	val reporterActor = actorOf(Manager.reporter(reporter), "expt-reporter")
	val currentlyRunning = scala.collection.mutable.ArrayBuffer[ActorRef]()

	// Starts at construction: the monitor gets CheckJobStatus at once, then every minute, with
	// this actor as sender.
	system.scheduler.schedule(0 seconds, 1 minute, monitor, CheckJobStatus)(scala.concurrent.ExecutionContext.Implicits.global, self)

	def registerExperiment(experimentFactory:() => Experiment) {
		val experiment = experimentFactory() //temporary, to get name
		// A duplicate name fails the assertion, and the name "help" is refused too.
		assert(!experiments.contains(experiment.name), s"Experiment ${experiment.name} already defined!")
		if(experiment.name == "help") {throw new Exception("Cannot create an experiment called 'help'.")}
		experiments(experiment.name) = experimentFactory
	}

	def nextExperimentDirectory:String = {
		// The next id is one more than the highest all-digit subdirectory name
		val children = new java.io.File(experimentDir).listFiles().map{_.getName()}
		val childrenIds = children.filter{_.forall{Character.isDigit(_)}}.map{_.toInt}
		// For example, subdirectories "1", "3" and "logs" give ids 1 and 3, so nextId is 4; an
		// empty directory gives 1.
		val nextId = if(childrenIds.isEmpty) { 1 } else { childrenIds.max + 1 }
		val dir = experimentDir+java.io.File.separator+nextId
		IOUtils.ensureDir(dir)
		dir
	}

	def launchExperimentCmdLine(name:String, args:Array[String]) {
		// An unregistered name is reported, not looked up.
		if(!experiments.contains(name)) { reporterActor ! InvalidExperiment(name); return }
		val experiment = experiments(name)()
		experiment.withCommandLineParams(args){ params => launchExperiment(name, params) }
	}

	def launchExperiment(name:String, params:ParameterSet) {
		if(!experiments.contains(name)) { reporterActor ! InvalidExperiment(name); return }
		val experiment = experiments(name)()
		val missingRequired = experiment.getMissingRequiredParams(params)
		if(missingRequired.nonEmpty) {
			reporterActor ! NotEnoughArguments(name, missingRequired)
		} else {
			val dir = nextExperimentDirectory
			// With dir "runs/4" and name "foo" this gives "expt-foo-runs-4"; KillExperiment finds
			// the child by the same slash-to-dash suffix.
			val execName = "expt-"+name+"-"+dir.replaceAll("/", "-")
			val runner = actorOf(Props[Executor], name=execName)

			val logs = loggerFactory(dir)
			// Only HTMLLogger instances are initialized here; other loggers go to the runner
			// untouched.
			logs.foreach{ case(logger) => logger match {
				case h:HTMLLogger => {
					h.initialize(name, params)
				}
				case _ =>
			}}

			// The factory is sent, not the instance built above, so the executor constructs its
			// own copy.
			runner ! RunExperiment(dir, experiments(name), params, logs)
			monitor ! MonitorExperiment(dir)
			reporterActor ! ReportLaunch(name, dir)

			watch(runner)
			currentlyRunning += runner
		}
	}

	override def receive: Receive = {
		case RegisterExperiment(expt) => 
			registerExperiment(expt)
			reporterActor ! RegisterExperiment(expt)
		case le:LaunchExperiment => launchExperiment(le.experimentName, le.parameters)
		case le:LaunchExperimentCmdLine => launchExperimentCmdLine(le.experimentName, le.parameters)
		case KillExperiment(dir) => {
			children.find(_.path.name.endsWith("-" + dir.replaceAll("/", "-"))) match {
				case Some(child) => {
					reporterActor ! KillExperiment(dir)
					stop(child)
					monitor ! StopMonitoring(dir)
				}
				// No matching child means the runner has already stopped, so nothing is reported.
				case None => //done already!
			}
		}
		case Success(dir) => {
			monitor ! StopMonitoring(dir)
			reporterActor ! Success(dir)
		}
		case Failure(dir, e) => {
			monitor ! StopMonitoring(dir)
			reporterActor ! Failure(dir, e)
		}
		case Terminated(actor) => {
			//A watched runner has stopped; the system shuts down once no other runner is left
			currentlyRunning -= actor
			if(currentlyRunning.isEmpty) system.shutdown()
		}
		case _ =>
	}
}
