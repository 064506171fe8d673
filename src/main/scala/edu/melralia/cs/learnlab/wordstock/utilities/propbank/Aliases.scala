/*
 * Collects the alias children of an aliases element, in document order, into a mutable buffer of
 * Alias values.
 */
package edu.melralia.cs.learnlab.wordstock.utilities.propbank

import scala.collection.mutable
import scala.xml.Node

class Aliases {
  val aliases: mutable.ListBuffer[Alias] = new mutable.ListBuffer[Alias]
}

case object Aliases {
  import PropBankUtils._

  val tagName = "aliases"

  def fromXml(node: Node): Aliases = {
    val aliases = new Aliases
    // PCDATA children are skipped; any other non-alias child throws with its label.
    node.child.filterNot(_.label.equals(PCDATA)) foreach {
      case n if Alias.tagName == n.label =>
        val alias = Alias.fromXml(n)
        aliases.aliases += alias
      case n => throw new NoSuchElementException(n.label)
    }
    aliases
  }

}
