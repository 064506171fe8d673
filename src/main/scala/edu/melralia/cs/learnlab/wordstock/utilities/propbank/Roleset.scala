package edu.melralia.cs.learnlab.wordstock.utilities.propbank

import scala.collection.mutable.ListBuffer
import scala.xml.Node

/** A roleset is a collection of argument roles, a description of those roles, and examples to
 *  illustrate their usage. A proposition is an instance of a predicate (or a roleset) in a sentence
 *  (with all roles annotated). Each predicate is associated with one or more rolesets. */
case class Roleset(id: String, name: String = "", usage: String = "",
    framenet: String = "", index: String = "") {
  val notes = ListBuffer[Note]()
  /**
   * Stays null when the XML has no roles child, so callers must check before use.
   */
  var roles: Roles = null
  val examples = ListBuffer[Example]()
  // Alias table.
  var aliases: Aliases = null
}

case object Roleset {
  /** Name of the XML tag for nodes that can be read into instances of `Roleset`. */
  val tagName = "roleset"  
  val idAttrName = "id"  
  val nameAttrName = "name"
  val usageAttrName = "usage"
  val framenetAttrName = "framenet"
  val indexAttrName = "index"
  
  /** Constructs a `Roleset` from the given XML. */
  def fromXml(node: Node): Roleset = {
    // A missing attribute yields an empty string, matching the constructor defaults.
    val id = node \@ idAttrName
    val name = node \@ nameAttrName
    val usage = node \@ usageAttrName 
    val framenet = node \@ framenetAttrName
    val index = node \@ indexAttrName
    val roleset = new Roleset(id, name, usage, framenet, index)
    for (child <- node.child.filterNot(_.label == PropBankUtils.PCDATA)) {
      child.label match {
        // Aliases and roles keep only the last occurrence, while notes and examples accumulate in
        // document order.
        case Aliases.tagName => roleset.aliases = Aliases.fromXml(child)
        case Note.tagName => roleset.notes += Note.fromXml(child)
        case Roles.tagName => roleset.roles = Roles.fromXml(child)
        case Example.tagName => roleset.examples += Example.fromXml(child)
        // Any child tag other than aliases, note, roles or example aborts the whole parse, with
        // the tag label as the message.
        case _ => throw new NoSuchElementException(child.label)
      }
    }
    roleset
  }
}
