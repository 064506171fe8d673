/*
 * Checks both model-building frameworks on one small binary task. BinaryTask supplies data,
 * trainer, evaluator, checkpointing and a two-value grid of epochs. Each framework is mixed with
 * it and run through its command line in a temp folder. The run must leave a setting folder and a
 * saved model, and the chosen model must classify fresh data perfectly.
 */
package edu.melralia.cs.learnlab.core.experiments

import java.io.File
import java.nio.file.Files

import edu.melralia.cs.learnlab.core.algebra.{DenseVector, SparseVector}
import edu.melralia.cs.learnlab.core.experiments.measurements.DiscreteEvaluationRecord
import edu.melralia.cs.learnlab.core.features.Lexicon
import edu.melralia.cs.learnlab.core.learning._
import edu.melralia.cs.learnlab.core.learning.structsvm.{SGDSVMLearner, SVMParameters}
import edu.melralia.cs.learnlab.core.models.binary.{BinaryEvaluator, BinaryExample, BinaryInferenceEngine}
import edu.melralia.cs.learnlab.experiments._
import org.junit.Assert._
import org.junit.Test

import scala.util.Random

/** Learns which of two features tells the label; zero iterations leave the model untrained. */
trait BinaryTask extends ModelBuildingExperiment[Int] {
  /**
   * A fixed seed makes the SGD runs repeat from one run to the next.
   */
  implicit val random: Random = new Random(1)
  val name = "binary"
  val description = "A binary task"
  val iterations = addParameter[Int](fullName = "iters", description = "SGD epochs", defaultValue = 0)
  /**
   * The grid holds 0 and 5 epochs. Zero epochs leaves the starting weights untouched, so the final
   * accuracy check needs the search to choose 5.
   */
  def parametersToTry = Map(iterations -> Seq(IntParameter(0), IntParameter(5)))

  def data(n: Int) = new Dataset[Int] {
    // Example i is positive exactly when i is even, and its only feature is index i mod 2. So
    // feature 0 marks positives and feature 1 marks negatives.
    val exampleList = IndexedSeq.tabulate(n)(i => new BinaryExample[Int](i, Some(i % 2 == 0), SparseVector(2, (i % 2) -> 1.0)))
  }
  def makeTrainer(options: ParameterSet, verbose: Boolean) = new SGDSVMLearner[Int](
    SVMParameters(numIters = options[Int](iterations), miniBatchSize = 1), BinaryInferenceEngine.lossAugmentedInference[Int], verbose = false)
  def makeEvaluator(options: ParameterSet, model: Model, dir: String) = new BinaryEvaluator[Int]
  def trainingSet(options: ParameterSet, f: Lexicon, l: Lexicon) = data(20)
  def testSet(options: ParameterSet, f: Lexicon, l: Lexicon) = data(6)
  def validationSet(options: ParameterSet, f: Lexicon, l: Lexicon) = data(8)
  def hasTestSet(options: ParameterSet) = true
  /**
   * The model is saved with its own save method and read back from the same file as a VectorModel.
   */
  def modelSaver = new Checkpoint[Model] {
    def saveState(state: Model, file: File) = state.save(file)
    def loadState(file: File) = new VectorModel(file)
  }
  def initModel(options: ParameterSet, f: Lexicon, l: Lexicon) = new VectorModel(new DenseVector(2), f, l)
  def preProcessData(options: ParameterSet) = (new Lexicon(), new Lexicon())
}

class FrameworksTest {
  /**
   * The refinement type lets the check read the chosen model after the run.
   */
  private def check(experiment: BinaryTask { def model: Option[Model] }, settingDir: String): Unit = {
    val dir = Files.createTempDirectory("frameworks").toFile
    experiment.runCommandLine(dir.getPath, Array("-m", "search", "-v"))
    assertTrue(new File(dir, settingDir).isDirectory)
    assertTrue(new File(dir, "model/weights.gz").exists)
    // the untrained setting cannot tell the labels apart, so only the trained one scores 1
    val record = new BinaryEvaluator[Int].evaluate(experiment.model.get, experiment.data(10)).head._2
    assertEquals(1.0, record.asInstanceOf[DiscreteEvaluationRecord].accuracy, 0)
  }

  @Test def crossValidationModelBuilding(): Unit =
    // The cross-validation folders carry a fold suffix, and fold 4 of the 0-epoch setting must
    // exist.
    check(new CVModelBuildingExperiment[Int] with BinaryTask, "iters:0.fold=4")

  @Test def validationModelBuilding(): Unit =
    // Validation runs make one folder per setting, with no fold suffix.
    check(new ValidationModelBuildingExperiment[Int] with BinaryTask, "iters:5")
}
