package edu.melralia.cs.learnlab.wordstock
package core

class Relation(val source:Constituent, val target:Constituent, relationLabel:String)
{

  // Prerequisites:
  assert(source.annotation == target.annotation)

  // Register
  source.registerOutgoing(this)
  // Every new Relation, including clones, attaches itself to both endpoints as a side effect.
  target.registerIncoming(this)

  // Instance Variables:
  private val _label = source.annotation._symbols(relationLabel).get

  // End Instance Variables

  def label = source.annotation._symbols(_label).get
  
  override lazy val toString = "%s -- %s --> %s".format(source, label, target)

  // equality:
  /**
   * Equality uses the label string, since ids are interned per annotation; ScoredRelation score is
   * ignored.
   */
  private def identifier = Relation.Identifier(source, target, label)
  override def equals(o:Any) = o match {
    case r:Relation => this.identifier == r.identifier
    case other => false
  }
  override def hashCode = identifier.hashCode

  /**
   * Dummy constituent spanning the gap, e.g. source 2-4 and target 7-9 give 4-7; None when the
   * spans are adjacent or neither precedes the other.
   */
  def constituentBetween:Option[Constituent] = {
    val a = source.annotation
    if ((source isBefore target) && source.span.end != target.span.start)
      Some(a.makeDummyConstituent(source.span.end, target.span.start))
    else if ((target isBefore source) && target.span.end != source.span.start)
      Some(a.makeDummyConstituent(target.span.end, source.span.start))
    else None
  }

  def emptyClone(viewName: ViewName, label:String): Relation = {
    val c1 = source.emptyClone(viewName)
    val c2 = target.emptyClone(viewName)
    new Relation(c1, c2, label)
  }

  def emptyClone(viewName: ViewName): Relation = emptyClone(viewName, relationLabel)

}

object Relation {
  // outside the class, so that equality does not also compare the enclosing relation
  private case class Identifier(s:Constituent, t:Constituent, l:String) {}
}

class ScoredRelation(source:Constituent, target:Constituent, relationLabel:String, val score:Double=0.0) 
  extends Relation(source, target, relationLabel) 
{
}
