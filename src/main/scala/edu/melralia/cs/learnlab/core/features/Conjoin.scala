package edu.melralia.cs.learnlab.core.features

import edu.melralia.cs.learnlab.utilities.Utilities

case class Conjoin[InputType](inner: Seq[FeatureExtractor[InputType]])
    extends FeatureExtractor[InputType] {

  /**
   * Sorting by identifier makes the name and the joined keys independent of argument order, so the
   * same conjunction listed in any order gets one identifier.
   */
  private val _inner = inner.sortBy(_.identifier)

  override lazy val toString = "(" + _inner.map(_.toString).mkString(" & ") + ")"

  lazy val identifier = toString

  // Every combination of one feature per inner extractor becomes a joined
  // feature whose value is the product of the individual values; zeros are dropped.
  def features(input: InputType) = {
    val feats = _inner.map(_(input).toSeq)
    val product = for (elements <- Utilities.cartesianProduct(feats: _*)) yield {
      val (k, v) = elements.unzip
      val key = k.mkString("&")
      val value = v.product
      if (value == 0) None
      else Some(key -> value)
    }
    product.flatten.toMap
  }

  // Distributes the conjunction over inner sums, giving a sum of conjunctions.
  override lazy val flatten = {
    val seqs = inner.map(_.flatten).map({
      case Plus(y) => y.toSeq
      case x => Seq(x)
    })
    val cross = Utilities.cartesianProduct(seqs: _*)
    val products = cross.map(c => {
      // An empty combination becomes the bias feature.
      if (c.size == 0) FeatureExtractor.bias[InputType]
      else if (c.size == 1) c.head
      else c.tail.foldLeft(c.head)((p, q) => p & q)
    })
    if (products.size == 0) FeatureExtractor.zero[InputType]
    else if (products.size == 1) products.head
    else products.tail.foldLeft(products.head)((p, q) => p ++ q)
  }

  override lazy val size =
    // The second count adds inner.size-1 joins to the inner ones; three inner extractors each of
    // size (1,0) give (3,2).
    inner.map(_.size).foldLeft((0, inner.size-1))((r, c) => (r._1 + c._1, r._2 + c._2))

}
