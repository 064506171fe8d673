/*
 * Turns one alias XML element into an Alias record, reading its four attributes by the names fixed
 * in the companion and taking its text content.
 */
package edu.melralia.cs.learnlab.wordstock.utilities.propbank

import scala.xml.Node

case class Alias(text: String,
                 pos: String,
                 verbnet: String = "",
                 framenet: String = "",
                 usage: String = "") {

}

case object Alias {

  val tagName = "alias"
  val posAttrName = "pos"
  val verbnetAttrName = "verbnet"
  val framenetAttrName = "framenet"
  val usageAttrName = "usage"

  def fromXml(node: Node): Alias = {
    // A missing attribute yields an empty string, matching the case class defaults.
    val pos = node \@ posAttrName
    val verbnet = node \@ verbnetAttrName
    val framenet = node \@ framenetAttrName
    val usage = node \@ usageAttrName
    val text = node.text

    new Alias(
      pos = pos,
      verbnet = verbnet,
      framenet = framenet,
      usage = usage,
      text = text
    )
  }
}
