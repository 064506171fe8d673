package edu.melralia.cs.learnlab.core.models.sequence

import edu.melralia.cs.learnlab.logging._
import edu.melralia.cs.learnlab.core.algebra._
import edu.melralia.cs.learnlab.core.learning._
import edu.melralia.cs.learnlab.core.models.dsl.ExampleDSL._

object NotASequence {

  /** The name of the part corresponding to a single
   * observation, label pair. 
   */
  val itemName = "item"

  /** A sparse binary vector with 1.0 in the labelId position.
   * @param labelId The non-zero position in the vector
   * @param numLabels The length of the vector
   */
  def labelVector(labelId: Int, numLabels: Int): SparseVector = {
    // Gives a vector of length numLabels with a single 1.0 at labelId, so labelId must be below
    // numLabels; labelVector(2, 4) yields a length-4 vector that is 1.0 at index 2 and zero
    // elsewhere.
    SparseVector(numLabels, (labelId -> 1.0))
  }
}

/** Zero-order sequence model, equivalent to 
 * multiclass classification. The only features are at the part level.
 *
 * @tparam InputType The type of the observed input
 */
class NotASequence[InputType](
  /** The observed input. */
  val observation: InputType,
  /** The length of the observed input. */
  val length: Int,
  /** The number of labels */
  val numLabels: Int,
  /** The labels for this observation sequence. */
  override val labels: IndexedSeq[Option[Int]],
  /** The feature extractor. Returns a feature vector for a
    * given position in the input sequence. */
  val inputFeatures: Int => Vector
)(
  /** Generates a vector for the label. Used to provide a
    * representation of the y's features.
    */
  val labelVectorGenerator: (Int, Int) => Vector = NotASequence.labelVector
) extends Example[InputType] with HasLogging {

  import NotASequence._

  // Every position needs one label entry, because partFeatures looks up labels by variable index.
  assert(length == labels.length,
    s"has length $length, "+
    s"but given ${labels.length} of them: $labels")

  // None entries are accepted here and mark unlabeled positions, but partFeatures throws on them.
  for (l <- labels) l match {
    case Some(l) =>
      assert(l < numLabels,
        s"numLabels is $numLabels, but this label has value $l.")
    case None => {}
  }

  override type Kind = NotASequence[InputType]

  /** Splits the Sequence into Items, one for each observation. */
  override def parts: IndexedSeq[Part] = {
    // One part per position, so part i has the single variable i.
    for { i <- 0 until length }
      yield (itemName :- vars(i))
  }

  /** Extracts features for each part using inputFeatures. */
  override def partFeatures(partId: Int): Vector = {
    val part = parts(partId)
    val ls = part.variables.map {labels(_)}
    // The only case is itemName; a part with any other name fails with a MatchError.
    part.name match {
      case `itemName` =>
      ls.head match {
        case Some(l) =>
          // Only the head variable is used even when this warning fires.
          if (part.variables.length != 1) {
            log.warn(s"This part has the wrong number of variables: $part, "+
              s"with variables [${part.variables.mkString(", ")}]")
          }
        emissionFeatures(part.variables.head, l)
        case None =>
        throw new RuntimeException(
          "Cannot extract features from an unlabeled example")
      }
    }
  }

  /** Helper method to get features on item with the given label at the given position.
  */
  def emissionFeatures(position: Int, label: Int): Vector = {
    labelVectorGenerator(label, numLabels) o inputFeatures(position) vectorize
  }

  /**
   * flatten drops None, so unlabeled positions are left out of the printed labels.
   */
  override def toString(): String = observation + "\tlabels = " + labels.flatten.mkString(", ")
   
  /**
   * The same generator is kept, and the constructor checks newLabels again for length and range.
   */
  override def withLabels(newLabels: IndexedSeq[Option[Int]]): NotASequence[InputType] = {
    new NotASequence[InputType](
      observation, length, numLabels, newLabels, inputFeatures)(labelVectorGenerator)
  }

}
