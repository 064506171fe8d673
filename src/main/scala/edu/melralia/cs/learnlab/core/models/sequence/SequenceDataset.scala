package edu.melralia.cs.learnlab.core.models.sequence

import edu.melralia.cs.learnlab.logging._
import edu.melralia.cs.learnlab.core.algebra._
import edu.melralia.cs.learnlab.core.features._
import edu.melralia.cs.learnlab.core.learning._
import edu.melralia.cs.learnlab.utilities._

/** Represents a dataset for sequences. */
trait SequenceDataset[InputType] extends Dataset[InputType] with HasLogging {

  def order: Int  // k

  /** Returns the sequence represented by the input
   * that is labeled by the strings.
   */
  def makeExample(
      input: InputType, labels: IndexedSeq[String],
      labelVectorGenerator: (Int, Int) => Vector = FirstOrderSequence.labelVector): Example[InputType] = {
    // Features are computed on demand, one position at a time.
    val indexer = (i: Int) => indexedInputFeatures(input, i)
    val labs = labels.map { s =>
      // An unknown label string fails this assertion before any model is built.
      assert(labelLexicon.contains(s), s"Label lexicon does not contain $s.")
      labelLexicon(s)
    }
    // Order 0 and 1 get dedicated classes; every other value, negatives included, goes to
    // KthOrderSequence.
    if (order == 0) {
      new NotASequence[InputType](input, labels.length, numLabels, labs, indexer)(labelVectorGenerator)
    } else if (order == 1) {
      new FirstOrderSequence[InputType](input, labels.length, numLabels, labs, indexer)(labelVectorGenerator)
    } else {
      new KthOrderSequence[InputType](order, input, labels.length, numLabels, labs, indexer)(labelVectorGenerator)
    }
  }
  
  /** Returns a feature vector for the given index in the input. */
  def indexedInputFeatures(ex: InputType, idx: Int): Vector

  /** The mapping from labels to integers. */
  def labelLexicon: Lexicon

  def numLabels: Int

}
