package edu.melralia.cs.learnlab.core.models.binary

import edu.melralia.cs.learnlab.core.algebra.Vector
import edu.melralia.cs.learnlab.core.learning.{Example, Part}
import edu.melralia.cs.learnlab.utilities.Utilities
import edu.melralia.cs.learnlab.core.models.dsl.ExampleDSL._

import scala.collection.immutable

/** An example for binary classification.
  *
  */
class BinaryExample[InputType](
                                val observation: InputType,
                                val label: Option[Boolean],
                                val inputFeatureVector: Vector) extends Example[InputType] {

  override type Kind = BinaryExample[InputType]

  /**
   * Exactly one part, with id 0, which matches the one-element labels vector.
   */
  override lazy val parts: immutable.Vector[Part] = immutable.Vector("" :- 0)

  /**
    * @return A one-element label vector holding Some(1) for true or Some(0) for false if the label is known,
    *         or None otherwise.
    */
  override lazy val labels: immutable.Vector[Option[Int]] = immutable.Vector(label map Utilities.iverson)

  /**
    * Only for the label part
    *
    * @param partId id of the part in [0, N-1]
    * @return Vector(-x), if y = 0, Vector(+x), if y = 1 and throws an exception if y is unknown,
    *         where x is the inputFeatureVector and y is the label
    */
  override def partFeatures(partId: Int): Vector = {
    // Any id other than 0 is rejected because the example has only the single label part.
    if (partId != 0) throw new Exception("Invalid part id")
    label match {
      case Some(b) =>
        // Negating for a false label makes the dot product with the weights positive exactly when
        // they favour the given label. For example, x = (1, 2) with label false gives (-1, -2).
        if (b) inputFeatureVector else -inputFeatureVector
      case None => throw new RuntimeException("Cannot extract label features for an unlabeled example")
    }
  }

  /**
    * Set a label and return a copy of the example.
    * This method can be used with inference engines to create
    * labeled examples from unlabeled ones.
    *
    * @param label Some(b) to label instance with b (true or false) or None to wipe label information.
    * @return A copy of this example with the given label.
    */
  def withLabel(label: Option[Boolean]): BinaryExample[InputType] = {
    // The new example reuses the same observation and feature vector objects; only the label
    // differs.
    new BinaryExample[InputType](observation, label, inputFeatureVector)
  }

  /**
    * Set a label and return a copy of the example.
    * This method can be used with inference engines to create
    * labeled examples from unlabeled ones.
    *
    * @param labels Should be a vector of length 1 to set the label.
    * @return A copy of this example with the given label.
    */
  override def withLabels(labels: IndexedSeq[Option[Int]]): BinaryExample[InputType] = withLabel(labels.head.map(_ > 0))
}
