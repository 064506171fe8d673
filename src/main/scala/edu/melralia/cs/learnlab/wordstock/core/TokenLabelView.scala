/*
 * Adapts the span view to single tokens: token index i becomes the span i to i+1, so 4 becomes 4
 * to 5.
 */
package edu.melralia.cs.learnlab.wordstock.core

class TokenLabelView(viewName: ViewName,
  annotation: Annotation,
  labels: IndexedSeq[(Int, String)],
  attributes: IndexedSeq[(Int, Map[String, String])] = Vector()) extends SpanLabelView(viewName,
  annotation,
  labels map { p => (new Span(p._1, p._1 + 1), p._2) },
  attributes map { p => (new Span(p._1, p._1 + 1), p._2) }) {

  /**
   * Map order doesn't matter, since constituents are sorted by start.
   */
  def this(viewName: ViewName,
    annotation: Annotation,
    labels: Map[Int, String]) = this(viewName, annotation,
    labels.toVector)

  def labels(tokenId: Int): IndexedSeq[String] = constituentsWithToken(tokenId).map(_.label)
  override def cloneForAnnotation(other: Annotation): View = new TokenLabelView(viewName, other, labels, attributes)

}
