/*
 * Runs one experiment in a fixed order. Preprocessing builds the feature and label lexicons, and
 * an initial model is built from them. Training then produces a model inside a checkpoint,
 * evaluation optionally logs summary tables, and wrapup runs last. Subclasses supply the data,
 * trainer, evaluator and saver. The postTrainingReporting and wrapup hooks do nothing unless
 * overridden.
 */
package edu.melralia.cs.learnlab
package core.experiments

import java.io._

import core.features.Lexicon
import core.learning._
import experiments._

/** A framework for running experiments on a model. This calls for
  * training a model and then evaluating that model, and this trait
  * helps do those. It also sets the groundwork for you to retrieve that
  * model later by requiring `modelSaver` to be defined, so the trained
  * model is kept as a checkpoint.
  */
trait ModelBuildingExperiment[InputType] extends Experiment with HasCheckpoints {
  def makeTrainer(options: ParameterSet, verbose: Boolean): Learner[InputType]

  def makeEvaluator(options: ParameterSet, model: Model, experimentDir: String): Evaluator[InputType]

  def trainingSet(options: ParameterSet, featureLexicon: Lexicon, labelLexicon: Lexicon): Dataset[InputType]

  def testSet(options: ParameterSet, featureLexicon: Lexicon, labelLexicon: Lexicon): Dataset[InputType]

  def hasTestSet(options: ParameterSet): Boolean

  def modelSaver: Checkpoint[Model]

  def initModel(options: ParameterSet, featureLexicon: Lexicon, labelLexicon: Lexicon): Model

  def preProcessData(options: ParameterSet): (Lexicon, Lexicon)

  /**
   * Returns the trained model only after evaluation and wrapup have finished, so callers get it
   * last.
   */
  def runModelBuildingExperiment(experimentDir: String, options: ParameterSet): Model = {
    val (featureLexicon, labelLexicon, model) = train(experimentDir, options)
    test(experimentDir, options, featureLexicon, labelLexicon, model)
    wrapup(experimentDir)
    model
  }

  /**
   * Does nothing when hasTestSet is false. The test set is built with the same lexicons used for
   * training, so feature and label indices line up with the model.
   */
  def test(experimentDir: String, options: ParameterSet, featureLexicon: Lexicon, labelLexicon: Lexicon, model: Model): Unit = {
    if(hasTestSet(options)) {
      log.section(2, "Evaluation")
      val testData = testSet(options, featureLexicon, labelLexicon)
      val evaluator = makeEvaluator(options, model, experimentDir)
      val performance = evaluator.evaluate(model, testData)
      val results = 
        performance.flatMap {
          case (erName, er) =>
            er.summaryTables.map {
              // Each table name is prefixed with its evaluation result's name, so a result "dev"
              // with a table "summary" is logged as "dev: summary".
              case (n, table) => s"$erName: $n" -> table
            }
        }

      (results ++ evaluator.additionalFinalResults(performance)).foreach {
        case (n, table) =>
          log.section(3, n)
          log.table(table)
      }
    }
  }

  def train(experimentDir: String, options: ParameterSet): (Lexicon, Lexicon, Model) = {
    // With experimentDir "out" on a Unix system this gives "out/model", the name the checkpoint is
    // kept under.
    val name = experimentDir+File.separator+"model"
    val (featureLexicon, labelLexicon) = preProcessData(options)
    val init = initModel(options, featureLexicon, labelLexicon)

    log.section(2, "Training")
    val model = 
      // The training set is loaded inside the checkpoint block, while preprocessing and initModel
      // run outside it on every call.
      withCheckpoint(modelSaver, name) {
        val trainData = trainingSet(options, featureLexicon, labelLexicon)
        train(trainData, init, options)
      }

    postTrainingReporting(options, experimentDir, model)

    (featureLexicon, labelLexicon, model)
  }

  def postTrainingReporting(options: ParameterSet, experimentDir: String, model: Model): Unit = ()

  def run(experimentDir: String, options: ParameterSet): Unit = {
    runModelBuildingExperiment(experimentDir, options)
  }

  /** Stuff to do after the experiment. */
  def wrapup(experimentDir: String): Unit = {}

  /**
   * The trainer is always created with verbose set to true, whatever the caller's logging
   * preference.
   */
  def train(trainingData: Dataset[InputType], init: Model, options: ParameterSet): Model =
    makeTrainer(options, true).learn(trainingData, init)

}
