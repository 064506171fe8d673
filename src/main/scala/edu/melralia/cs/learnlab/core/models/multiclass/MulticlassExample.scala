/*
 * Wraps one observation and an optional class label as an example with a single part, id 0. Its
 * features come from the input feature function joined with a label vector by the ExampleDSL o
 * operator, then vectorized, so a label must be set before features are requested.
 */
package edu.melralia.cs.learnlab.core.models.multiclass

import edu.melralia.cs.learnlab.core.algebra.Vector
import edu.melralia.cs.learnlab.core.algebra.SparseVector
import edu.melralia.cs.learnlab.core.learning.Example

class MulticlassExample[InputType](val observation: InputType, val label: Option[Int], val numLabels: Int, val inputFeatureVector: InputType => Vector)(
    implicit labelVector: (Int, Int) => Vector = { (i: Int, numLabels: Int) =>
        SparseVector(numLabels, i -> 1.0)
    }) extends Example[InputType] {
    import edu.melralia.cs.learnlab.core.models.dsl.ExampleDSL._

    type Kind = MulticlassExample[InputType]
    override lazy val parts = scala.collection.immutable.Vector("" :- 0)
    override lazy val labels = scala.collection.immutable.Vector(label)
    /**
     * Any part id other than 0 throws, as does an example with no label.
     */
    override def partFeatures(partId: Int) = {
        if (partId != 0) {
            throw new Exception("Invalid part id")
        } else {
            label match {
                case Some(l) => (inputFeatureVector(observation) o labelVector(l, numLabels)).vectorize
                case None => throw new RuntimeException("Cannot extract features from unlabeled example")
            }
        }
    }
    /**
     * Requires a label, since label.get is called.
     */
    override def toString = observation + "\tlabel=" + label.get + "\tfeatures=" + inputFeatureVector.toString
    def withLabel(labelId: Int) = new MulticlassExample(this.observation, Some(labelId), this.numLabels, this.inputFeatureVector)
    /**
     * Only the first entry is used, and it must be Some.
     */
    override def withLabels(labels: IndexedSeq[Option[Int]]) = withLabel(labels.head.get)
}
