/*
 * Builds an Example from an XML example element. Its name, src, type and usage attributes fill the
 * constructor fields, then each child element is sent by label to the matching parser and stored
 * in a mutable field or appended to a buffer.
 */
package edu.melralia.cs.learnlab.wordstock.utilities.propbank

import collection.mutable.ListBuffer
import scala.xml.Node

case object Example {

  val tagName = "example"
  val nameAttrName = "name"
  val srcAttrName = "src"
  val typeAttrName = "type"
  val usageAttrName = "usage"

  def fromXml(node: Node): Example = {

    val name = node \@ nameAttrName
    val src = node \@ srcAttrName
    val stype = node \@ typeAttrName
    val usage = node \@ usageAttrName

    val example = Example(name, stype, src, usage)

    // skip character data between child elements
    for (child <- node.child.filterNot(_.label.equals(PropBankUtils.PCDATA))) {
      // Any child label other than these five aborts parsing with NoSuchElementException. A
      // repeated inflection or text child overwrites the earlier one, while args, rels and notes
      // keep document order.
      child.label match {
        case tag if tag == Inflection.tagName =>
          example.inflection = Inflection.fromXml(child)
        case tag if tag == Note.tagName =>
          example.notes += Note.fromXml(child)
        case tag if tag == Text.tagName =>
          example.text = Text.fromXml(child)
        case tag if tag == Arg.tagName =>
          example.args += Arg.fromXml(child)
        case tag if tag == Rel.tagName =>
          example.rels += Rel.fromXml(child)
        case _ =>
          throw new NoSuchElementException(child.label)
      }
    }

    example
  }
}

case class Example (val name: String = "", val stype: String = "", val src: String = "", val usage: String = "") {

  var inflection: Inflection = null
  var prenote: Note = null
  var text: Text = null
  val args = ListBuffer[Arg]()
  val rels = ListBuffer[Rel]()
  val notes = ListBuffer[Note]()
}
