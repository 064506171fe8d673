/*
 * Adds several extractors' feature maps into one, summing values that share a feature name, while
 * flatten and size recurse into the children.
 */
package edu.melralia.cs.learnlab.core.features

import gnu.trove.map.hash.TObjectDoubleHashMap

case class Plus[InputType](
    inner: Seq[FeatureExtractor[InputType]]
  ) extends FeatureExtractor[InputType] {

  override lazy val toString = "(" + inner.map(_.toString).mkString(" + ") + ")"
  lazy val identifier = toString

  def features(input: InputType) = if (inner.size == 1) inner.head.features(input) else {
    val efficientMap = new TObjectDoubleHashMap[String]
    for (f <- inner; (feat, value) <- f(input))
      // Adds onto an existing value or inserts it, so "a"->1 and "a"->2 from two extractors give
      // "a"->3.
      efficientMap.adjustOrPutValue(feat, value, value)
    efficientMap.keys.map { key => key.toString -> efficientMap.get(key) }.toMap
  }

  override lazy val flatten: FeatureExtractor[InputType] = {
    val s = inner.map(_.flatten)
    if (s.size == 0) FeatureExtractor.zero
    else if (s.size == 1) s.head
    else s.tail.foldLeft(s.head)(_ ++ _)
  }

  override lazy val size = {
    // A plus with n elements is n-1 plus extractors, plus the size of the n elements
    val baseSize = (inner.size-1, 0)
    // Two children sized (0,1) and (1,2) give (1+0+1, 0+1+2) = (2,3).
    inner.map(_.size).foldLeft(baseSize){
      case ((plusses, elts), (p, e)) => (plusses + p, elts + e)
    }
  }

}
