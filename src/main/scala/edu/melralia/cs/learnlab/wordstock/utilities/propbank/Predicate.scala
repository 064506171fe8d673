package edu.melralia.cs.learnlab.wordstock.utilities.propbank

import scala.collection.mutable
import scala.collection.mutable.ListBuffer

/**
 * Equality uses only lemma and usage, never the notes or rolesets buffers.
 */
case class Predicate(lemma : String, usage : String = ""){
  //TODO it needs to be more specific.
  val notes : mutable.ListBuffer[Note] = ListBuffer[Note]()
  val rolesets : mutable.ListBuffer[Roleset] = ListBuffer[Roleset]()
}

case object Predicate {
  val tagName = "predicate"
  val lemmaAttrName = "lemma"
  val usageAttrName = "usage"

  def fromXml(node: scala.xml.Node) : Predicate = {
    import PropBankUtils.PCDATA

    val lemma = node \@ lemmaAttrName
    val usage = node \@ usageAttrName
    val output = Predicate(lemma, usage)

    // skip text nodes; every other child must be a note or a roleset
    node.child.filterNot(_.label == PCDATA).foreach{ child => child.label match {
      // Backticks match the constant; unquoted, this would bind every label.
      case Note.`tagName` => output.notes += Note.fromXml(child)
      case Roleset.`tagName` => output.rolesets += Roleset.fromXml(child)
      // Any other child aborts the parse.
      case _ => throw new NoSuchElementException(child.label)
    }}
    output
  }
}
