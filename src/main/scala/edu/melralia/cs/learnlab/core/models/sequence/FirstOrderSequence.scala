/*
 * Represents a labelled sequence as a chain of parts and turns each labelled part into a feature
 * vector. The parts are one emission per position, a single initial part on position 0, and one
 * transition per adjacent pair. Each part's vector combines, with the DSL's `o`, a three-slot
 * indicator for the part's kind, label vectors from labelVectorGenerator and, for emissions, that
 * position's inputFeatures. withLabels copies the example with new labels.
 */
package edu.melralia.cs.learnlab.core.models.sequence

import edu.melralia.cs.learnlab.core.algebra.{SparseVector, Vector}
import edu.melralia.cs.learnlab.core.models.dsl.ExampleDSL._
import edu.melralia.cs.learnlab.core.learning.{Example, Part}

class FirstOrderSequence[InputType](val observation: InputType,
    val length: Int,
    val numLabels: Int,
    override val labels: IndexedSeq[Option[Int]],
    val inputFeatures: (Int => Vector))
    (val labelVectorGenerator:
              (Int, Int) => Vector = FirstOrderSequence.labelVector)
    extends Example[InputType] {
  
  import FirstOrderSequence._

  override type Kind = FirstOrderSequence[InputType]

  // There must be one label slot per position, and every known label must be below numLabels. None
  // entries skip the range check.
  assert(length == this.labels.length)
  for (Some(l) <- labels)
    assert(l < numLabels, s"numLabels is ${numLabels}, but this label has value ${l}.")

  // emission parts for every position, then the initial part, then transitions between neighbours
  override lazy val parts: IndexedSeq[Part] = {
    val emissions = (for (i <- 0 until length) yield emissionName :- vars(i)).toVector
    // For length 3, ids 0 to 2 are the emissions, id 3 is the initial part, and ids 4 and 5 are
    // the transitions (0,1) and (1,2).
    val transitions = (for (i <- 0 until length - 1) yield transitionName :- vars(i, i + 1)).toVector

    emissions ++ scala.Vector(initialName :- vars(0)) ++ transitions
  }

  /**
   * partId indexes parts. If any variable of the part has no label, a RuntimeException is thrown.
   */
  def partFeatures(partId: Int): Vector = {
    val part = parts(partId)
    val ls = part.variables.map(i => this.labels(i))
    part.name match {
      case `emissionName` =>
        ls.head match {
          case Some(l) => emissionFeatures(part.variables.head, l)
          case None => throw new RuntimeException("Cannot extract features from an unlabeled example")
        }
      case `initialName` =>
        ls.head match {
          case Some(l) => initialVector(l)
          case None => throw new RuntimeException("Cannot extract features from an unlabeled example")
        }
      case `transitionName` =>
        (ls.head, ls.tail.head) match {
          case (Some(l0), Some(l1)) => transitionFeature(l0, l1)
          case _ => throw new RuntimeException("Cannot extract features from an unlabeled example")
        }
    }
  }

  def transitionFeature(prev: Int, current: Int): Vector =
    (transition o (labelVectorGenerator(prev, numLabels) o labelVectorGenerator(current, numLabels))).vectorize
  def initialVector(label: Int): Vector =
    (initial o labelVectorGenerator(label, numLabels)).vectorize
  def emissionFeatures(position: Int, label: Int): Vector =
    (emission o (labelVectorGenerator(label, numLabels) o inputFeatures(position))).vectorize

  override def toString(): String = observation + "\tlabels = " + labels.flatten.mkString(", ")
  /**
   * The generator is passed explicitly so that a custom one survives the copy instead of falling
   * back to the default.
   */
  override def withLabels(newLabels: IndexedSeq[Option[Int]]): FirstOrderSequence[InputType] =
    new FirstOrderSequence[InputType](observation,
      length,
      numLabels,
      newLabels,
      inputFeatures)(labelVectorGenerator)
}

object FirstOrderSequence {
  /**
   * One-hot vector. For example, labelVector(2, 4) has 1.0 at index 2 of 4.
   */
  def labelVector(labelId: Int, numLabels: Int) = SparseVector(numLabels, labelId -> 1.0)
  /**
   * Each part kind gets its own slot, so emission, transition and initial features stay apart.
   */
  val emission = SparseVector(3, 0 -> 1.0)
  val transition = SparseVector(3, 1 -> 1.0)
  val initial = SparseVector(3, 2 -> 1.0)

  val emissionName = "emission"
  val transitionName = "transition"
  val initialName = "initial"
}
