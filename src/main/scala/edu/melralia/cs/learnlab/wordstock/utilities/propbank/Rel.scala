/*
 * Builds a Rel from a rel element's text and its f attribute.
 */
package edu.melralia.cs.learnlab.wordstock.utilities.propbank
import scala.xml.Node

case class Rel(text:String, f:FunctionTagEntry = FunctionTagEntry.empty)

case object Rel {
   val tagName = "rel"
   val fAttrName = "f"
   def fromXml(node:Node):Rel={
      val fstr = (node \@ fAttrName)
      val t = node.text
      // A missing or unrecognized f tag falls back to FunctionTagEntry.empty.
      val f = if(fstr.isEmpty) FunctionTagEntry.empty else FunctionTagEntry.valueSet.find(_.tag.equals(fstr)).getOrElse(FunctionTagEntry.empty) 
      new Rel(t,f)
   }
}
