package edu.melralia.cs.learnlab.experiments

import akka.actor.Actor
import edu.melralia.cs.learnlab.utilities.IOUtils
import java.io.File

class Monitor(dir: String) extends Actor{
  val experimentsMonitored = scala.collection.mutable.HashSet[String]()

  override def receive = {
    case MonitorExperiment(experimentId) => 
      // If another experiment is already using that directory, kill it
      if(experimentsMonitored.contains(experimentId) ){
        sender ! KillExperiment(experimentId)
      }
      experimentsMonitored += experimentId
    case StopMonitoring(dir) => 
      experimentsMonitored -= dir
    case CheckJobStatus =>
      // A "kill" file in an experiment's directory requests that it be stopped
      experimentsMonitored.foreach{ id =>
        // The id is the experiment's directory. Each check re-sends the kill while the file exists,
        // until StopMonitoring removes the id.
        if(IOUtils.exists(id + File.separator + "kill")){
          context.parent ! KillExperiment(id)
        }
      }
  }
}
