package edu.melralia.cs.learnlab.wordstock.utilities.propbank

import scala.xml.Node
import PropBankUtils.PCDATA
import scala.collection.mutable

/**
  * Represents a set of thematic roles together with their notes.
  *
  * Corresponds to the <roles> tag from the PropBank frame file DTD.
  */
class Roles {
  var notes = mutable.ListBuffer.empty[Note]
  var roles = mutable.ListBuffer.empty[Role]
}

case object Roles {
  val tagName = "roles"

  def fromXml(node: Node): Roles = {
    val roles = new Roles
    // Notes and roles go into separate buffers in document order, so how they were interleaved is
    // lost; any other element label throws.
    node.child.filterNot(_.label.equals(PCDATA)) foreach { child =>
      child.label match {
        case Note.tagName => roles.notes += Note.fromXml(child)
        case Role.tagName => roles.roles += Role.fromXml(child)
        case _ => throw new NoSuchElementException(child.label)
      }
    }
    roles
  }
}
