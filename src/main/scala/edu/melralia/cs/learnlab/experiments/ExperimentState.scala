package edu.melralia.cs.learnlab.experiments

import edu.melralia.cs.learnlab.logging.Table
import java.util.Date
import edu.melralia.cs.learnlab.utilities.IOUtils
import java.io.File

class ExperimentState(
    val experiment: Experiment,
    val parameters: ParameterSet,
    val dir: String,
    val timeStamp: Date,
    val result: Option[Table],
    val state: Option[Any]) {
  private val resultFile =
    new File(dir + File.separator + "experiment_result.txt")
  result match {
    case Some(t) => IOUtils.writeLines(resultFile, false)(t.toOrg)
    case None =>
  }

  def rerun(
      system: ExperimentManagementSystem,
      newParams: (String, String)*) {
    system.launch(
        experiment.name,
        parameters ++ ParameterSet(parameters.keys, newParams.toMap))
  }

  override def toString = {
    s"""Saved experiment from ${timeStamp.toString}
        |Experiment: ${experiment.getClass.getName.split("\\$").head}
        |Directory: ${dir}
        |Parameters: \n\t${parameters.toString.split(", ").mkString("\n\t")}
            """ stripMargin
  }
}
