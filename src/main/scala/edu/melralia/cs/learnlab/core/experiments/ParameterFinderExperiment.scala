package edu.melralia.cs.learnlab.core.experiments

import java.io.File

import edu.melralia.cs.learnlab.core.experiments.measurements.EvaluationRecord
import edu.melralia.cs.learnlab.core.features.Lexicon
import edu.melralia.cs.learnlab.core.learning.{Dataset, Evaluator, Learner, Model}
import edu.melralia.cs.learnlab.experiments._
import edu.melralia.cs.learnlab.logging.Table
import edu.melralia.cs.learnlab.utilities.Utilities

import scala.util.Random

/** An experiment that searches for good parameters. */
trait ParameterFinderExperiment[InputType] extends Experiment with HasCheckpoints {
  val averager: Parameter = addParameter[String](fullName = "performance-averager",
    description = "For cross-validation, how should the performance be averaged across different " +
      "elements (one of f1,accuracy,precision,recall, f:<beta> for a numeric beta?",
    defaultValue = "accuracy")

  // Abstract methods that need to be defined for a new task
  /** You implement this, mapping from parameter names to the values you want to try */
  def parametersToTry: Map[Parameter,Seq[ParameterValue]]
  /** Make a trainer for this parameter setting */
  def makeTrainer(params:ParameterSet,verbose:Boolean): Learner[InputType]
  /** Make an evaluator for this parameter setting */
  def makeEvaluator(params:ParameterSet, model:Model,experimentDir:String): Evaluator[InputType]
  /** Return the instances to train on */
  def trainingSet(options:ParameterSet,featureLexicon:Lexicon,labelLexicon:Lexicon): Dataset[InputType]
  /** Do whatever pre-processing on raw train files to prepare a data set for learning */
  def preProcessData(options:ParameterSet): (Lexicon,Lexicon)
  /** Initialize a model before training */
  def initModel(options:ParameterSet,featureLexicon:Lexicon,labelLexicon:Lexicon): Model
  implicit def random: Random
  def modelSaver:Checkpoint[Model]

  def findBestParameters(dir:String,
                         params:ParameterSet,
                         init:Model,
                         featureLexicon:Lexicon,
                         labelLexicon:Lexicon,
                         settings:Seq[ParameterSet],
                         verbose:Boolean=true):ParameterSet

  /** The main entry point: search for good parameters. */
  def run(dir:String, params:ParameterSet): Unit = {
    runParameterSearch(dir,params,verbose=true)
  }

  /** Search for good parameters. */
  def runParameterSearch(dir:String,params: ParameterSet,verbose:Boolean):ParameterSet = {
    val (featureLexicon:Lexicon,labelLexicon:Lexicon) = preProcessData(params)

    log.info(s"Starting parameter search for the setting with highest ${params(averager)}")
    log.info("Trying the following parameters")
    log.list(parametersToTry.map { case (name, elements) => name.fullName + ": " + elements.map(_.value).mkString(", ")}.toList)
    // Each candidate starts from the base params and applies one combination of the values being
    // tried.
    val settings = crossProduct.map(params ++ _)
    val init = initModel(params,featureLexicon,labelLexicon)
    // The found setting is layered over params again, so every parameter the search did not vary
    // still has a value.
    val best = params ++ findBestParameters(dir,params, init,featureLexicon,labelLexicon,settings, verbose=true)
    log.info(s"Best setting: " + relevantParameters(best))
    best
  }

  /**
   * The averager name is read once, and the returned function reuses it for every record.
   */
  def performanceAverager(parameters:ParameterSet):(EvaluationRecord => Double) = {
    val s = parameters[String](averager)
    (e:EvaluationRecord)=>e.performanceAverager(s)
  }

  /** Return performance for this setting on heldout data */
  def evaluateSetting(settingName:String,
                      dir:String,
                      parameters:ParameterSet,
                      init:Model,
                      trainingSet:Dataset[InputType],
                      testSet:Dataset[InputType],
                      verbose:Boolean):Double = {
    val performance = performanceAverager(parameters)
    val model = withTimer(s"training $settingName") {
      // train
      log.info(s"Training $settingName")
      val learner = makeTrainer(parameters,verbose)
      // save in case we've already done this one
      withCheckpoint(modelSaver, dir + File.separator + settingName) {
        learner.learn(trainingSet,init)
      }
    }
    // test
    val er = withTimer(s"evaluating $settingName") {
      // The evaluator gets the same per-setting directory as the model checkpoint.
      val evaluator: Evaluator[InputType] = makeEvaluator(parameters,model,dir + File.separator + settingName)
      evaluator.setHyperParameterSearchMode()
      // Only the record of the first evaluation result is scored. Any further results are ignored,
      // and an empty result throws.
      evaluator.evaluate(model,testSet).head._2
    }
    // This score is what the search compares, so it must mean "higher is better".
    val result = performance(er)

    log.info(s"${parameters(averager)} for $settingName = $result")
    return result
  }

  def sortAndReportBestParameters(out: Seq[(ParameterSet,Double)]):ParameterSet = {
    // log all and best params found
    val allResults = out.seq.sortBy(x => -x._2)
    log.info("Finished running all settings")
    val result = new Table(Seq("Parameters","Performance"))
    for (row <- allResults) { result += Seq(relevantParameters(row._1), f"${row._2}%.3f") }
    log.table(result)
    allResults.head._1  // best parameter setting
  }

  /** Convert to a single string */
  def relevantParameters(params: ParameterSet): String =
    // Keys appear in the iteration order of parametersToTry, so the string is stable only while
    // that map's order is.
    parametersToTry.keys.map(k => k.fullName + ":" + params(k)).mkString(",")

  /** All the settings to try. */
  lazy val crossProduct: Seq[ParameterSet] = {
    // list the options to vary by turning them into tuples
    val paramList: List[Seq[(Parameter,ParameterValue)]] =
      (for ( (name,valueList) <- parametersToTry)
        yield for (value <- valueList) yield name -> value).toList

    // get all combinations of options and turn into a ParameterSet
    for (list <-  Utilities.cartesianProduct(paramList: _*))
      yield new ParameterSet(list.toMap)
  }
}
