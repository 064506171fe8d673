/*
 * Trains and evaluates structured learners from start to finish. Generated LibLinear-format files
 * go through LearningExperiment and CrossValidation with the SGD SVM, perceptron and latent SVM
 * learners. Single-example datasets pin down mini-batch and learning-rate behaviour, and a small
 * sequence task is learned with loss-augmented SGD. The helpers libLinearFile, oneExampleDataset,
 * sequence and dataset build the inputs, while run and svmParams hold the shared experiment setup.
 */
package edu.melralia.cs.learnlab.jstruct

import java.io.{File, PrintWriter}
import java.util.{Collections, Random}

import edu.melralia.cs.learnlab.jstruct.core._
import edu.melralia.cs.learnlab.jstruct.infer.LossAugmentedInference
import edu.melralia.cs.learnlab.jstruct.learn.{LatentSGDSVMLearner, Learner, SGDSVMLearner, StructuredPerceptron}
import edu.melralia.cs.learnlab.jstruct.multiclass._
import edu.melralia.cs.learnlab.jstruct.sequence._
import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._

class LearningTest {
  private val log = new SimpleConsoleLogger

  /** Three classes, each firing its own block of features, with a little noise and a comment. */
  private def libLinearFile(n: Int, seed: Int): File = {
    // A fixed seed writes the same file on every run.
    val rng = new scala.util.Random(seed)
    val file = File.createTempFile("liblinear", ".txt")
    file.deleteOnExit()
    val pw = new PrintWriter(file)
    for (i <- 0 until n) {
      val c = i % 3
      // Class c fires feature 3c+1 at 1.0 and 3c+2 at 0.5, plus one noise feature from 1 to 9 at
      // 0.1. For example, i = 4 gives c = 1 and features 4 and 5. If the noise index hits 3c+1 or
      // 3c+2, toMap keeps the 0.1 in place of that entry.
      val feats = (Seq(3 * c + 1 -> 1.0, 3 * c + 2 -> 0.5) :+ (rng.nextInt(9) + 1 -> 0.1)).toMap
      // Entries are written in ascending feature index, followed by a trailing "# example"
      // comment.
      pw.println(s"class$c " + feats.toSeq.sorted.map { case (k, v) => s"$k:$v" }.mkString(" ") + " # example")
    }
    pw.close()
    file
  }

  /**
   * Builds a fresh experiment for each call, scoring with an evaluator over the test set's label
   * lexicon, and returns the record from training on train and evaluating on test.
   */
  private def run[P](learner: Learner[MulticlassExample[Integer], P], params: P,
                     train: MulticlassDataset[Integer], test: MulticlassDataset[Integer]): EvaluationRecord =
    new LearningExperiment[MulticlassExample[Integer], P](learner, MulticlassInferenceEngine.getInferenceEngine[Integer],
      new MulticlassEvaluator[Integer](test.getLabelLexicon), log).run(train, test, params)

  /**
   * A def, so each caller gets its own Parameters, and the changes to miniBatchSize or C in one
   * test do not reach another.
   */
  private def svmParams = {
    val p = new LatentSGDSVMLearner.Parameters[MulticlassExample[Integer]]
    p.lossAugmentedInference = MulticlassInferenceEngine.getLossAugmentedInferenceEngine[Integer]
    p.numEpochs = 5
    p.numOuterIterations = 2
    p
  }

  @Test def multiclassLearnersThroughLearningExperiment(): Unit = {
    // 60 rows give 20 examples of each class.
    val train = MulticlassReaders.readLibLinearDataset(libLinearFile(60, 1), true)
    val test = MulticlassReaders.readLibLinearDataset(libLinearFile(30, 2), true)
    assertEquals(3, train.getNumLabels)

    val perceptronParams = new StructuredPerceptron.Parameters[MulticlassExample[Integer]]
    perceptronParams.inferenceEngine = MulticlassInferenceEngine.getInferenceEngine[Integer]
    // A prediction counts as a mistake whenever it differs from the gold structure.
    perceptronParams.structureErrorChecker = (g, p) => g != p

    val records = Seq(
      run(new SGDSVMLearner[MulticlassExample[Integer]](new Random(1), log), svmParams, train, test),
      run(new StructuredPerceptron[MulticlassExample[Integer]](new Random(1), log), perceptronParams, train, test),
      run(new LatentSGDSVMLearner[MulticlassExample[Integer]](new Random(1), log), svmParams, train, test))
    for (r <- records) {
      // Each class owns its own feature block and the noise weighs only 0.1, so every learner is
      // expected to separate the test set completely.
      assertEquals(1.0, r.accuracy, 1e-9)
      // the dataset-level record keeps the labels of the per-example records
      assertEquals(Set("class0", "class1", "class2"), r.allLabels.asScala.toSet)
      assertEquals(1.0, r.f1("class1"), 1e-9)
    }
  }

  @Test def crossValidationPicksASetting(): Unit = {
    val data = MulticlassReaders.readLibLinearDataset(libLinearFile(30, 3), false)
    val options = SGDSVMLearner.getStandardCVOptions(MulticlassInferenceEngine.getLossAugmentedInferenceEngine[Integer],
      SGDSVMLearner.LearningRateUpdate.PEGASOS, Array(-2d, 0d))
    // Every option is cut to 3 epochs so that 3-fold cross-validation stays short.
    options.asScala.foreach(_.numEpochs = 3)
    val experiment = new LearningExperiment[MulticlassExample[Integer], SGDSVMLearner.Parameters[MulticlassExample[Integer]]](
      new SGDSVMLearner(new Random(1), log), MulticlassInferenceEngine.getInferenceEngine[Integer],
      new MulticlassEvaluator[Integer](data.getLabelLexicon), log)
    // The winner must be one of the option objects that were passed in.
    val best = new CrossValidation(experiment, log).run(data, options, 3)
    assertTrue(options.contains(best))
  }

  @Test def libLinearReaderSkipsEmptyLinesAndReadsResourcesWithSpaces(): Unit = {
    // The directory is made under the location this test class was loaded from, so the classpath
    // lookup below can find it, and its name contains a space.
    val dir = new File(new File(classOf[LearningTest].getProtectionDomain.getCodeSource.getLocation.toURI), "liblinear data")
    dir.mkdir()
    dir.deleteOnExit()
    val file = new File(dir, "rows.txt")
    file.deleteOnExit()
    val pw = new PrintWriter(file)
    // The rows are: a labelled row, an empty line, a comment, a label with no features, and
    // another labelled row.
    pw.print("a 1:1.0\n\n# a comment\nb\na 2:0.5\n")
    pw.close()
    val data = MulticlassReaders.readLibLinearDatasetAsResource("liblinear data/rows.txt", true)
    // The blank line and the comment are skipped, while the featureless "b" row still counts,
    // giving 3 examples over the labels a and b.
    assertEquals(3, data.size)
    assertEquals(2, data.getNumLabels)
  }

  private def oneExampleDataset(input: MulticlassExample[Integer], label: Int) =
    // The subclass reads super.getFeatures once at construction and returns that same vector
    // afterwards, so changes made to it by the learner would show in the assertion below.
    new MulticlassDataset[Integer](new java.util.ArrayList(Seq(new MulticlassStructure[Integer](input, label) {
      private val stored = super.getFeatures // gold features kept, as a structure may hold them
      override def getFeatures: Vector = stored
    }).asJava), new Lexicon("a", "b"))

  @Test def miniBatchesLeaveTheGoldFeaturesAlone(): Unit = {
    val data = oneExampleDataset(new MulticlassExample[Integer](0, 2, 2, new SparseVector(Array(0), Array(1.0))), 0)
    val params = svmParams
    params.miniBatchSize = 2
    new SGDSVMLearner[MulticlassExample[Integer]](new Random(1), log).learn(data, params)
    // predictions of label 1 are subtracted from a copy, so the gold block of label 1 stays empty
    assertEquals(0.0, data.get(0).getFeatures.get(2), 0)
  }

  @Test def initialLearningRateTriesEachRateFromTheSameWeights(): Unit = {
    // from zero weights a step of eta gives the objective 4eta^2 + 2max(0, 1 - 4eta), least at 0.25
    val data = oneExampleDataset(new MulticlassExample[Integer](0, 2, 2, new SparseVector(Array(0), Array(1.0))), 0)
    val params = svmParams
    // With C = 2 the formula gives 0.25 at eta 0.25, 1 at eta 0.5 and about 1.06 at eta 0.125.
    params.C = 2
    new SGDSVMLearner[MulticlassExample[Integer]](new Random(1), log).learn(data, params)
    // learn writes the learning rate it chose back into params.
    assertEquals(0.25, params.initialLearningRate, 0)
  }

  @Test def labelOutsideTheLabelSetIsRejected(): Unit = {
    val input = new MulticlassExample[Integer](0, 2, 2, new SparseVector(Array(0), Array(1.0)))
    // Label 0 is accepted above, so -1 and 2 probe just outside each end of the range.
    for (label <- Seq(-1, 2)) {
      try { new MulticlassStructure[Integer](input, label); fail(s"label $label accepted") }
      catch { case e: RuntimeException => assertTrue(e.getMessage.contains("expecting")) }
    }
  }

  /** Words x and y carry labels 0 and 1; a word "a" repeats the previous label, so only the transitions tell it. */
  private def sequence(words: String*): SequenceStructure[String] = {
    val ids = Map("x" -> 0, "y" -> 1, "a" -> 2)
    val features: Array[Vector] = words.map(w => new SparseVector(Array(ids(w)), Array(1.0)): Vector).toArray
    // scanLeft starts from 0 and tail drops that seed. For example, ("y", "a", "a") gives 1, 1, 1,
    // and a leading "a" would get 0.
    val labels = words.scanLeft(0)((prev, w) => if (w == "x") 0 else if (w == "y") 1 else prev).tail.toArray
    new SequenceStructure(new SequenceInstance(words.toArray, features, 3, 2), labels)
  }

  private def dataset(examples: Seq[Structure[SequenceInstance[String]]]) = new Dataset[SequenceInstance[String]] {
    // A mutable copy, so shuffle can reorder it in place with the caller's Random.
    private val list = new java.util.ArrayList(examples.asJava)
    override def shuffle(random: Random): Unit = Collections.shuffle(list, random)
    override def size(): Int = list.size
    override def get(i: Int): Structure[SequenceInstance[String]] = list.get(i)
  }

  @Test def sequenceLabellingWithViterbiAndLossAugmentedSVM(): Unit = {
    val rng = new scala.util.Random(5)
    // Each sequence is x or y followed by one to four "a" words.
    def sequences(n: Int) = dataset(Seq.fill(n)(sequence((Seq("x", "y")(rng.nextInt(2)) +: Seq.fill(1 + rng.nextInt(4))("a")): _*)))
    val (train, test) = (sequences(40), sequences(10))

    // with zero weights the loss-augmented argmax flips every label, and its loss counts the flips
    val inference = SequenceInferenceEngine.getLossAugmentedInferenceEngine[String].get(new DenseVector(), sequence("x", "a", "y"))
    assertArrayEquals(Array(1, 1, 0), inference.argmax().asInstanceOf[SequenceStructure[String]].labels)
    assertEquals(3.0, inference.asInstanceOf[LossAugmentedInference[_]].loss(), 0)

    val params = new SGDSVMLearner.Parameters[SequenceInstance[String]]
    params.lossAugmentedInference = SequenceInferenceEngine.getLossAugmentedInferenceEngine[String]
    params.miniBatchSize = 1
    params.C = 10
    // The rate is fixed rather than estimated, and there are 200 one-example steps per epoch
    // count.
    params.estimateInitialLearningRate = false
    params.numEpochs = 200
    val record = new LearningExperiment(new SGDSVMLearner[SequenceInstance[String]](new Random(1), log),
      SequenceInferenceEngine.getInferenceEngine[String], new SequenceEvaluator[String](new Lexicon("L0", "L1")), log)
      .run(train, test, params)
    // Perfect accuracy needs the "a" tokens labelled correctly, which only the learned transitions
    // can do.
    assertEquals(1.0, record.accuracy, 1e-9)
    assertEquals(Set("L0", "L1"), record.allLabels.asScala.toSet)
  }
}
