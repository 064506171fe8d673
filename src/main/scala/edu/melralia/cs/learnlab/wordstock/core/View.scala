/*
 * Defines a named view over an annotation that holds constituents and relations and finds
 * constituents by span, by enclosing constituent or by token. Equality and hashing both go through
 * a private identifier built from sorted constituents and relations, so item order does not
 * matter.
 */
package edu.melralia.cs.learnlab.wordstock.core

trait View {
  def viewName: ViewName
  def annotation: Annotation
 
  def constituents: IndexedSeq[Constituent]
  def relations: IndexedSeq[Relation]

  /**
   * Keeps, in their original order, the constituents whose whole span lies inside the given span.
   */
  def constituentsInSpan(span: Span): IndexedSeq[Constituent] = constituents.filter { c => span.contains(c.span) }
  def constituentsInConstituent(constituent: Constituent): IndexedSeq[Constituent] = constituents.filter { c => constituent.contains(c) }
  def constituentsWithToken(tokenId: Int): IndexedSeq[Constituent] = constituents.filter { _.contains(tokenId) }

  def at(tokenId: Int) = constituentsWithToken(tokenId)
  def at(span: Span) = constituentsInSpan(span)

  def cloneForAnnotation(other: Annotation): View

  /**
   * min throws on an empty constituent sequence; being lazy, the value is fixed at first read.
   */
  lazy val startToken = constituents.map(_.span.start).min
  lazy val endToken = constituents.map(_.span.end).max

  /**
   * Sorting by start, end, then label lets views listing the same items in different orders
   * compare equal; spans 3-5 and 0-2 both sort to 0-2 first.
   */
  private def identifier: View.Identifier = {
    View.Identifier(
      viewName,
      annotation.id,
      annotation.rawText,
      constituents.sortBy { a => a.span.start -> a.span.end -> a.label },
      relations.sortBy { r =>
        r.source.span.start -> r.source.span.end ->
          r.target.span.start -> r.target.span.end -> r.label
      })
  }

  override def equals(a: Any) = a match {
    // Any View implementation with matching name, annotation id, raw text and sorted contents
    // counts as equal.
    case ref: View => identifier == ref.identifier
    case _ => false
  }

  /**
   * Hashes the same identifier that equals compares, so equal views get equal hash codes.
   */
  override def hashCode(): Int = identifier.hashCode
  
  override def toString(): String = s"""$annotation
        |View name: $viewName
        |Constituents:
        |\t${constituents.mkString("\n\t")}
        |Relations:
        |\t${relations.mkString("\n\t")}
        |
     """.stripMargin
}

object View {
  // Uniquely define the view using it's own name, the constituents and the raw text.
  // Also sort the constituents and relations. Kept out of the trait so that equality does not
  // also compare the enclosing view.
  private case class Identifier(
    val name: ViewName,
    val annotationId: String,
    val annotationText: String,
    val constituents: IndexedSeq[Constituent],
    val relations: IndexedSeq[Relation])
}
