/*
 * Turns an XML arg element into an Arg. The element's full text and its n and usage attributes are
 * kept as strings, and the f attribute is matched by tag against the known function tag entries.
 */
package edu.melralia.cs.learnlab.wordstock.utilities.propbank

import scala.xml.Node

case object Arg {

  val tagName = "arg"
  val fAttrName = "f"
  val nAttrName = "n"
  val usageAttrName = "usage"

  def fromXml(node: Node): Arg = {

    val text = node.text
    // Absent attributes come back as empty strings.
    val n = node \@ nAttrName

    val fstr = node \@ fAttrName
    val usage = node \@ usageAttrName

    // unknown function tags fall back to the empty entry
    val f = if (fstr.isEmpty) {
      FunctionTagEntry.empty
    } else {
      FunctionTagEntry.valueSet.find(entry => entry.tag.equals(fstr))
        .getOrElse(FunctionTagEntry.empty)
    }

    Arg(text, n, f, usage)
  }
}

case class Arg(text: String, n: String,
                f: FunctionTagEntry = FunctionTagEntry.empty,
                usage: String = "")
