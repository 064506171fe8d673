package edu.melralia.cs.learnlab.wordstock.utilities.propbank

import scala.xml.Node

/** The sentence of an example. */
case class Text(text: String)

case object Text {
  val tagName = "text"

  def fromXml(node: Node): Text = Text(node.text)
}
