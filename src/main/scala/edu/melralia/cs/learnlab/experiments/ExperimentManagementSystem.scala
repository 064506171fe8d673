/*
 * Keeps a name-indexed registry of experiment descriptions and usage text, and forwards
 * registration and launch requests as messages to one actor in a new actor system. Construction
 * ensures the directory exists before that actor is created with the directory, loggers and
 * reporter. Registering builds one experiment locally to read its metadata, rejects duplicate
 * names, then sends the generator to the actor. Both launch forms only send a message, so names
 * are not checked here.
 */
package edu.melralia.cs.learnlab.experiments

import edu.melralia.cs.learnlab.logging.Logger
import scala.collection.mutable.HashMap
import edu.melralia.cs.learnlab.utilities.IOUtils
import akka.actor.ActorSystem
import akka.actor.Props
import akka.actor.ActorRef

class ExperimentManagementSystem(directory : String,
                                 loggers: String => List[Logger],
                                 reporter: Reporter) {
  private case class KnownExperiment(name : String,
                                     description : String,
                                     documentation : String)
  IOUtils.ensureDir(directory)
  val system: ActorSystem = ActorSystem("manager")
  val manager: ActorRef = 
    system.actorOf(Props(new Manager(directory, loggers, reporter)), 
                   "expt-manager")
  
  
  private val knownExperiments = new HashMap[String, KnownExperiment]()

  // Pre-registered, so an experiment named help is rejected as a duplicate.
  knownExperiments("help") = 
    KnownExperiment("help", 
        "Provides information about an experiment.",
        "help [command-name]")
     
  def validCommands : List[String] = knownExperiments.keys.toList.sorted
  
  def isValidCommand(command : String) : Boolean = 
    knownExperiments.contains(command)
    
  /**
   * Unknown names yield the text "Unknown command" instead of throwing.
   */
  def documentation(command : String) : String = 
    if (knownExperiments.contains(command)) {
      knownExperiments(command).documentation
    } else {
      "Unknown command"
    }

  def description(command : String) : String =
    if (knownExperiments.contains(command)) {
      knownExperiments(command).description
    } else {
      "Unknown command"
    }
    
  /**
   * The duplicate check precedes the send, so a rejected generator never reaches the actor.
   */
  def += (experimentGenerator : () => Experiment) : Unit = {
    val experiment = experimentGenerator()
    val name : String = experiment.name
    if (knownExperiments.contains(name)) {
      throw new Exception("Duplicate experiment "+name)
    }
    manager ! RegisterExperiment(experimentGenerator)
    knownExperiments(name) = 
      KnownExperiment(name, 
          experiment.description, 
          experiment.documentation)
  }
 
  def launch(
      experimentName: String,
      params: ParameterSet) : Unit = {
    manager ! LaunchExperiment(experimentName, params)
  }

  def launch(
      exptName : String, 
      params : Array[String]) : Unit = {
    manager ! LaunchExperimentCmdLine(exptName, params)
  }  
}
