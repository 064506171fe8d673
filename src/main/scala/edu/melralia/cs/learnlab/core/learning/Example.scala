package edu.melralia.cs.learnlab.core.learning

import edu.melralia.cs.learnlab.core.features.Lexicon
import edu.melralia.cs.learnlab.core.algebra.Vector

/********** Data/Inference/Results APIs **********/

trait Example[InputType] {
  /**
   * This is the concrete subtype returned by typed and withLabels.
   */
  type Kind <: Example[InputType]

  def observation: InputType
  def labels: IndexedSeq[Option[Int]]

  def parts: IndexedSeq[Part]
  def partFeatures(partId: Int): Vector

  // Convenience method: labels of just the variables in a part
  lazy val partLabels = parts.map(part => part.variables.map(labels))
  // a unionized feature representation
  lazy val features: Vector = {
    // Sums the feature vectors of every part. head throws if there are no parts.
    val pf = parts.indices.map(partFeatures)
    val head = pf.head
    pf.tail.par.foldLeft(head)(_ + _)
  }

  def toString(lexicon: Lexicon): String = {
    // Unlabelled positions print as None.
    val output = labels.map(l => l.map(lexicon(_))).mkString(", ")
    s"Input: ${observation}\nOutput: ${output}"
  }

  /**
   * This method exists just for convenience as it's sometimes
   * useful when writing code to override type checking.
   * Please use this only in necessary circumstances (i.e. when
   * you can't get the type system to agree to something you know
   * is correct).
   */
  def typed: Kind = this.asInstanceOf[Kind]

  def withLabels(labels: IndexedSeq[Option[Int]]): Kind

  /**
   * Unlisted positions become None, indices outside the label range are dropped, and a repeated
   * index keeps its last value. With length 3, (0,5),(7,1) gives Some(5), None, None.
   */
  final def withLabels(newlabels: (Int, Int)*): Kind = {
    val labels = scala.collection.mutable.IndexedSeq.fill[Option[Int]](this.labels.length)(None)
    for ((k, v) <- newlabels) {
      if (k >= 0 && k < labels.length)
        labels(k) = Some(v)
    }
    withLabels(labels)
  }
}
