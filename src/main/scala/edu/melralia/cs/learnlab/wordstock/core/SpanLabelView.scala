/*
 * Wraps labeled spans of an annotation as constituents, copying onto each any attributes given for
 * the same span, and keeps them sorted by start. Cloning rebuilds the same spans, labels and
 * attributes against another annotation.
 */
package edu.melralia.cs.learnlab.wordstock.core

import collection.mutable.{ ListBuffer }

class SpanLabelView(val viewName: ViewName,
  val annotation: Annotation,
  spans: IndexedSeq[(Span, String)],
  attribs: IndexedSeq[(Span, Map[String, String])] = Vector.empty[(Span, Map[String, String])]) extends View {

  val constituents: IndexedSeq[Constituent] = {
    // Merge all attribute maps given for the same span into a single map per span
    val aa = attribs.groupBy(_._1).mapValues(_.map(_._2).reduce(_ ++ _))
    val _constituents = new ListBuffer[Constituent]
    for (pair <- spans) {
      val cc = new Constituent(annotation, pair._1, viewName, pair._2)
      // When several maps share a span, a later map's value wins for a repeated key.
      if (aa.contains(pair._1)) {
        aa(pair._1).foreach { case (k, v) => cc.attributes.update(k, v) }
      }
      _constituents += cc
    }
    // The stable sort keeps equal-start spans in input order.
    _constituents.sortBy(_.span.start).toVector
  }

  def tokenLabel(tokenId: Int): IndexedSeq[String] = {
    // Gives the labels of every constituent containing the token, in start order, or an empty
    // result if none covers it.
    constituents.
      filter(_.contains(tokenId)).
      map(_.label)
  }

  val relations = Vector.empty[Relation]

  override def toString(): String = {
    val ccInfo = constituents.map(c => c.label + ":`" + c.tokenizedSurfaceString + "`").mkString("] [")
    "[" + ccInfo + "]"
  }

  /**
   * Rebuilding from this view's constituents recreates every one against the new annotation.
   */
  override def cloneForAnnotation(other: Annotation): View = new SpanLabelView(viewName, other,
    constituents.map(c => (c.span, c.label)), constituents.map(c => (c.span, c.attributes.toMap)))
}
