/*
 * Models an XML note element as its text plus its usage attribute.
 */
package edu.melralia.cs.learnlab.wordstock.utilities.propbank

case class Note(text:String, usage : String = "") {
}

case object Note {
  val tagName = "note"
  val usageAttrName = "usage"

  def fromXml(node: scala.xml.Node) : Note = {

    // An absent usage attribute yields an empty string, which matches the default.
    val usageStr = node \@ usageAttrName
    Note(node.text, usageStr)
  }
}
