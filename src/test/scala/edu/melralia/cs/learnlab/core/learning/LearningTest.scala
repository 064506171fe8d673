/*
 * Trains learners on tiny synthetic problems built to be separable, so perfect accuracy is
 * expected. It covers perceptron and SGD SVM on binary, multiclass and sequence data of orders one
 * and two, and constrained sequence decoding. It also checks the argument order of loss functions,
 * averaged-perceptron weights, the step-size search bound and filtering after a shuffle. A fixed
 * seed keeps the random sentences repeatable.
 */
package edu.melralia.cs.learnlab.core.learning

import edu.melralia.cs.learnlab.core.algebra.{DenseVector, SparseVector, Vector}
import edu.melralia.cs.learnlab.core.experiments.measurements.DiscreteEvaluationRecord
import edu.melralia.cs.learnlab.core.features.Lexicon
import edu.melralia.cs.learnlab.core.learning.perceptron.StructuredPerceptron
import edu.melralia.cs.learnlab.core.learning.sgd.StepSizeFinder
import edu.melralia.cs.learnlab.core.learning.structsvm.{SGDSVMLearner, SVMParameters}
import edu.melralia.cs.learnlab.core.models.binary.{BinaryEvaluator, BinaryExample, BinaryInferenceEngine}
import edu.melralia.cs.learnlab.core.models.constraints.{Constraint, TypeConstraint}
import edu.melralia.cs.learnlab.core.models.multiclass.{LabelLossFunction, MulticlassEvaluator, MulticlassExample, MulticlassInferenceEngine}
import edu.melralia.cs.learnlab.core.models.sequence._
import org.junit.Assert._
import org.junit.Test

import scala.util.Random

class LearningTest {
  implicit val random: Random = new Random(3)

  private def dataset[T](examples: Seq[Example[T]]) = new Dataset[T] { val exampleList = examples.toIndexedSeq }
  /**
   * A def, so each call builds a new starting model and no learner shares another's weights.
   */
  private def model = new VectorModel(new DenseVector(1), new Lexicon(), new Lexicon())
  private def accuracy[T](evaluator: Evaluator[T], m: Model, data: Seq[Example[T]]) =
    evaluator.evaluate(m, data).head._2.asInstanceOf[DiscreteEvaluationRecord].accuracy
  private def perceptron[T](engine: InferenceEngine[T]) = new StructuredPerceptron[T](
    StructuredPerceptron.Parameters(numEpochs = 20), engine, (g, p) => g.labels != p.labels, verbose = false)
  private def svm[T](engine: InferenceEngine[T]) = new SGDSVMLearner[T](SVMParameters(numIters = 30, lambda = 0.01, miniBatchSize = 1), engine, verbose = false)

  private def binary(n: Int) = Seq.tabulate(n)(i =>
    new BinaryExample[Int](i, Some(i % 2 == 0), SparseVector(3, (i % 2) -> 1.0, 2 -> 0.5)))
  private def multiclass(n: Int) = Seq.tabulate(n)(i =>
    new MulticlassExample[Int](i, Some(i % 3), 3, x => SparseVector(4, x % 3 -> 1.0, 3 -> 1.0)))

  @Test def binaryAndMulticlassLearners(): Unit = {
    val labels = new Lexicon("a", "b", "c")
    for (learner <- Seq(perceptron(BinaryInferenceEngine.predictor[Int]), svm(BinaryInferenceEngine.lossAugmentedInference[Int])))
      // Each learner trains on 20 examples and must label all 6 fresh ones correctly.
      assertEquals(1.0, accuracy(new BinaryEvaluator[Int], learner.learn(dataset(binary(20)), model), binary(6)), 0)
    for (learner <- Seq(perceptron(MulticlassInferenceEngine.predictor[Int]), svm(MulticlassInferenceEngine.lossAugmentedPredictor[Int])))
      assertEquals(1.0, accuracy(new MulticlassEvaluator[Int](labels), learner.learn(dataset(multiclass(30)), model), multiclass(9)), 0)
  }

  /** Words x and y are labelled N and V; a word "a" repeats the previous label. */
  private class Sentences(sentences: Seq[Seq[String]], val order: Int) extends SequenceDataset[Seq[String]] {
    val labelLexicon = new Lexicon("N", "V")
    val numLabels = 2
    /**
     * x, y and a map to features 0, 1 and 2.
     */
    def indexedInputFeatures(words: Seq[String], i: Int): Vector = SparseVector(3, "xya".indexOf(words(i)) -> 1.0)
    /**
     * scanLeft is seeded with N, and tail drops that seed to leave one label per word. For
     * example, y a a gives V V V.
     */
    val gold = sentences.map(_.scanLeft("N")((prev, w) => if (w == "x") "N" else if (w == "y") "V" else prev).tail.toIndexedSeq)
    lazy val exampleList = sentences.zip(gold).map { case (s, l) => makeExample(s, l) }.toIndexedSeq
  }
  /**
   * Each sentence is x or y followed by 1 to 3 copies of a, so every gold labelling is all N or
   * all V.
   */
  private def sentences(n: Int) = Seq.fill(n)(Seq("x", "y")(random.nextInt(2)) +: Seq.fill(1 + random.nextInt(3))("a"))

  @Test def firstAndKthOrderSequenceLearners(): Unit = {
    val (train, test) = (new Sentences(sentences(30), 1), new Sentences(sentences(8), 1))
    for (learner <- Seq(perceptron(SequenceInferenceEngine.predictor[Seq[String]]), svm(SequenceInferenceEngine.lossAugmentedPredictor[Seq[String]])))
      assertEquals(1.0, accuracy(new SequenceEvaluator[Seq[String]](train.labelLexicon), learner.learn(train, model), test), 0)

    val (train2, test2) = (new Sentences(sentences(30), 2), new Sentences(sentences(8), 2))
    // For order 2 with 2 base labels, the test expects 2 + 4 label ids.
    assertEquals(2 + 4, train2.head.asInstanceOf[KthOrderSequence[_]].numLabels)
    for (learner <- Seq(perceptron(SequenceInferenceEngine.predictor[Seq[String]]), svm(SequenceInferenceEngine.lossAugmentedPredictor[Seq[String]]))) {
      val m = learner.learn(train2, model)
      for ((example, gold) <- test2.zip(test2.gold)) {
        val predicted = SequenceInferenceEngine.predictor[Seq[String]].inference(example, m).argmax.labels
        // Each predicted id is decoded with order 2 and 2 base labels. The last decoded id is
        // looked up in the lexicon and compared with the gold string.
        assertEquals(gold, predicted.map(l => train2.labelLexicon(KthOrderSequence.decodeLabel(2, l.get, 2).last).get))
      }
    }
  }

  @Test def constrainedSequencePrediction(): Unit = {
    val data = new Sentences(Seq(Seq("x", "a", "a")), 1)
    val m = perceptron(SequenceInferenceEngine.predictor[Seq[String]]).learn(new Sentences(sentences(20), 1), model)
    // position 1 may not be labelled N
    val noNounAt1 = new TypeConstraint[Seq[String]]((_, position, label) => position != 1 || label != 0)
    val predicted = SequenceInferenceEngine.constrainedPredictor(noNounAt1).inference(data.head, m).argmax.labels
    // With N banned at position 1, V is forced there, while position 0 (an x) stays N.
    assertEquals(Some(1), predicted(1))
    assertEquals(Some(0), predicted(0))
  }

  @Test def lossFunctionsTakeGoldFirst(): Unit = {
    // costs grow with the predicted label, so the costliest wrong label wins under a zero model
    val loss = new LabelLossFunction { def apply(gold: Int, predicted: Int) = if (gold == predicted) 0 else predicted + 1 }
    val inference = MulticlassInferenceEngine.lossAugmentedPredictor[Int](loss).inference(multiclass(1).head, model)
      .asInstanceOf[LossAugmentedInference[Int]]
    // multiclass(1) has gold 0, so label 2 wins with loss 3.
    assertEquals(Some(2), inference.argmax.labels.head)
    assertEquals(3.0, inference.loss, 0)

    // At order 0, both x positions have gold N, so predicting V costs 2 at each for a total of 4.
    val word = new Sentences(Seq(Seq("x", "x")), 0).head
    val seq = new SequenceInferenceEngine[Seq[String]](loss, TypeConstraintNone).inference(word, model).asInstanceOf[LossAugmentedInference[Seq[String]]]
    assertEquals(Seq(Some(1), Some(1)), seq.argmax.labels)
    assertEquals(4.0, seq.loss, 0)
    // first-order decoding adds the same loss, so the costliest label 2 wins at both positions
    val chain = new FirstOrderSequence[Int](0, 2, 3, IndexedSeq(Some(0), Some(0)), _ => SparseVector(2, 0 -> 1.0))()
    val viterbi = new SequenceInferenceEngine[Int](loss, Constraint.NONE[Int]).inference(chain, model).asInstanceOf[LossAugmentedInference[Int]]
    assertEquals(Seq(Some(2), Some(2)), viterbi.argmax.labels)
    assertEquals(6.0, viterbi.loss, 0)
  }
  /**
   * Allows every position and label, so it restricts nothing.
   */
  private object TypeConstraintNone extends TypeConstraint[Seq[String]]((_, _, _) => true)

  @Test def averagedPerceptronWeightsFavourEarlyUpdates(): Unit = {
    // two negatives with their own feature: each is wrong once (at counts 1 and 2), so with 5 counts
    // the averaged weights are -2 * (1 - 1/5) and -2 * (1 - 2/5)
    val data = Seq(0, 1).map(i => new BinaryExample[Int](i, Some(false), SparseVector(2, i -> 1.0)))
    // A fixed learning rate with no decay keeps every update the same size, which the expected sum
    // depends on.
    val learner = new StructuredPerceptron[Int](StructuredPerceptron.Parameters(numEpochs = 2, learningRate = 1.0, decayLearningRate = false),
      BinaryInferenceEngine.predictor[Int], (g, p) => g.labels != p.labels, verbose = false)
    val w = learner.learn(dataset(data), model).asInstanceOf[VectorModel].vector
    // -2 × 0.8 + -2 × 0.6 = -1.6 - 1.2 = -2.8.
    assertEquals(-2.8, w(0) + w(1), 1e-9)
  }

  @Test def stepSizeSearchStopsAtItsBound(): Unit = {
    // Lowers the upper limit of the search to 2.0. The model's weight is eta itself and the
    // objective is -eta, and the test expects 4.0 back.
    val finder = new StepSizeFinder { override protected val maxHighEta = 2.0 }
    // the objective keeps falling as eta grows, so only the bound stops the search
    val eta = finder.determineEta0(false)(eta => new VectorModel(DenseVector(eta), null, null))(m => -m.asInstanceOf[VectorModel].vector(0))
    assertEquals(4.0, eta, 0)
  }

  @Test def filteredProblemFollowsTheShuffledOrder(): Unit = {
    val data = dataset(binary(10))
    data.shuffle()
    // Filtering after the shuffle keeps the 5 even observations out of 10.
    val even = data.filteredProblem(_.observation % 2 == 0)
    assertEquals(5, even.size)
    assertTrue(even.forall(_.observation % 2 == 0))
  }
}
