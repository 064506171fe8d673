/*
 * Tests TokenLabelViewStructure by building structures from a sentence and its space-separated
 * tags, sharing one locked label lexicon, one feature lexicon and a word-identity extractor. One
 * test trains a structured perceptron on four tagged sentences, using an inference engine that
 * scores every possible labeling, then checks the tags it predicts for an unseen sentence. The
 * other test checks label lookup, part variables and relabeling.
 */
package edu.melralia.cs.learnlab.wordstock.struct

import edu.melralia.cs.learnlab.core.algebra.SparseVector
import edu.melralia.cs.learnlab.core.features.{FeatureExtractor, Lexicon}
import edu.melralia.cs.learnlab.core.learning._
import edu.melralia.cs.learnlab.core.learning.perceptron.StructuredPerceptron
import edu.melralia.cs.learnlab.wordstock.TestText
import edu.melralia.cs.learnlab.wordstock.core._
import org.junit.Assert._
import org.junit.Test

import scala.util.Random

class TokenLabelViewStructureTest {
  private val labels = new Lexicon("DT", "NN", "VBZ", "NNS", "VBP")
  labels.lockLexicon()
  private val features = new Lexicon()
  private val word = FeatureExtractor[Constituent]("w")(c => Map(c.tokenizedSurfaceString -> 1.0))

  private def structure(text: String, tags: String) = {
    val a = new Annotation(text, text, TestText.splitter)
    // Tags become (token index, tag) pairs, so "DT NN" gives (0,"DT") and (1,"NN").
    val view = new TokenLabelView(ViewName.GoldPOS, a, tags.split(" ").toVector.zipWithIndex.map(_.swap))
    new TokenLabelViewStructure(view, 2, word, features, labels)()
  }

  /** Scores every labeling of the tokens. */
  private val engine = new InferenceEngine[View] {
    def inference(input: Example[View], model: Model) = new ViewInference[TokenLabelView] {
      def argmax = {
        val s = input.asInstanceOf[TokenLabelViewStructure]
        val w = model.asInstanceOf[VectorModel].vector
        // Each token extends every prefix with every label id, giving labels.size^n candidates:
        // three tokens and five labels give 125.
        val all = s.labels.foldLeft(Seq(Vector.empty[Option[Int]]))((ls, _) =>
          for (l <- ls; id <- 0 until labels.size) yield l :+ Some(id))
        // The best candidate is the labeling whose feature vector has the highest dot product with
        // the model weights.
        all.map(s.withLabels(_)).maxBy(_.features dot w)
      }
    }
  }

  @Test def learnsAndPredictsATokenLabelView(): Unit = {
    implicit val random = new Random(0)
    val data = new Dataset[View] {
      val exampleList = Vector("the dog runs" -> "DT NN VBZ", "a cat sleeps" -> "DT NN VBZ",
        "dogs run" -> "NNS VBP", "cats sleep" -> "NNS VBP").map { case (t, g) => structure(t, g) }
    }
    val learner = new StructuredPerceptron[View](StructuredPerceptron.Parameters(numEpochs = 10), engine,
      (gold, predicted) => gold.labels != predicted.labels, verbose = false)
    // Learning starts from an empty sparse weight vector.
    val model = learner.learn(data, new VectorModel(new SparseVector(0, Array(), Array()), features, labels))
    // The tags given here never reach argmax, which only uses the token count, so only the
    // prediction is checked.
    val prediction = engine.inference(structure("a dog sleeps", "DT DT DT"), model)
      .asInstanceOf[ViewInference[TokenLabelView]].prediction
    assertEquals(Vector("DT", "NN", "VBZ"), prediction.constituents.map(_.label))
  }

  @Test def partsAndLabelsFollowTheView(): Unit = {
    val s = structure("the dog runs", "DT XX VBZ")
    // the locked lexicon does not know XX
    assertEquals(Vector(Some(0), None, Some(2)), s.labels)
    // three emissions, one initial part, two transitions
    assertEquals(Seq(Seq(0), Seq(1), Seq(2), Seq(0), Seq(0, 1), Seq(1, 2)), s.parts.map(_.variables))
    assertEquals(Vector("DT", "NN", "VBZ"), s.withLabels(Vector(Some(0), Some(1), Some(2))).observation.constituents.map(_.label))
  }
}
