/*
 * Runs an SVM experiment on liblinear-formatted files, training with an SGD learner that uses the
 * multiclass loss-augmented predictor. preProcessData must run first, because it loads the
 * training file into the private train field that trainingSet and testSet both read. Test data
 * reuses the training feature count and label lexicon, so label ids line up between the two sets.
 */
package edu.melralia.cs.learnlab.core.models.multiclass

import edu.melralia.cs.learnlab.experiments.ParameterSet
import edu.melralia.cs.learnlab.core.algebra.Vector
import edu.melralia.cs.learnlab.core.learning._
import edu.melralia.cs.learnlab.core.learning.structsvm._
import edu.melralia.cs.learnlab.core.experiments._
import edu.melralia.cs.learnlab.core.features._
import scala.util.Random

class LibLinearFormatExperiment(implicit val random: Random) extends SVMExperiment[Vector]
with CVModelBuildingExperiment[Vector] {

  val name = "svm"
  val description = "Load data formatted in the liblinear format and train/test with it"

  val trainingFile = addParameter[String]('t',"train", "Liblinear formatted training file", "", "<filename>", false)
  val testFileName = addParameter[String]('e',"test", "Liblinear formatted evaluation file. If no file is specified, then cross validation is performed on the training data", "", "<filename>", true)
  /**
   * The value goes to trainingDataFromFile in preProcessData, and its default of -1 is the setting
   * the description gives for all data.
   */
  val numExamplesToTrain = addParameter(fullName = "num-train-examples", description = "Use the specified number of training examples instead of all the data. Use -1 for all.", defaultValue = -1, valueName = "<size>", optional = true)

  override def makeSGDLearner(options:ParameterSet,sgdParameters:SVMParameters, verbose:Boolean):SGDSVMLearner[Vector] = new SGDSVMLearner[Vector](sgdParameters, MulticlassInferenceEngine.lossAugmentedPredictor[Vector], verbose = verbose)

  override def makeEvaluator(params:ParameterSet, model:Model, experimentDir:String):Evaluator[Vector] = {
    // The cast throws ClassCastException for any model that is not a VectorModel.
    val vm = model.asInstanceOf[VectorModel]
    new MulticlassEvaluator[Vector](vm.labelLexicon)
  }

  /**
   * Ignores its arguments and returns the set loaded by preProcessData, which is null if that has
   * not run yet.
   */
  def trainingSet(options:ParameterSet, featureLexicon:Lexicon, labelLexicon:Lexicon):Dataset[Vector] = train
  def testSet(options:ParameterSet, featureLexicon:Lexicon, labelLexicon:Lexicon):Dataset[Vector] =
    LibLinearDataset.testDataFromFile(options(testFileName), train.numFeatures, train.labelLexicon)

  /**
   * The test file counts as given only when its path string is non-empty.
   */
  def hasTestSet(options:ParameterSet) = !options[String](testFileName).isEmpty

  // loaded in preProcessData
  private var train:LibLinearDataset = null

  /**
   * Returns an empty feature lexicon paired with the label lexicon of the training data.
   */
  def preProcessData(options:ParameterSet) = {
    train = LibLinearDataset.trainingDataFromFile(options(trainingFile), options(numExamplesToTrain))
    (new Lexicon(List[String]():_*), train.labelLexicon)
  }
}
