package edu.melralia.cs.learnlab.wordstock.utilities.propbank

import scala.xml.Node

/** Identifies the Verbnet class and thematic role that corresponds to a Propbank argument.
 */ 
case class Vnrole(vncls: String, vntheta: String)

case object Vnrole {
  /** Name of the XML tag for nodes that can be read into instances of `Vnrole`. */
  val tagName = "vnrole" 
  val vnclsAttrName = "vncls"
  val vnthetaAttrName = "vntheta"

  /** Constructs `Vnrole` from the given XML. */
  def fromXml(node: Node): Vnrole = {
    // Missing attributes come back as empty strings rather than failing, so an incomplete vnrole
    // still builds.
    val vncls = node \@ vnclsAttrName
    val vntheta = node \@ vnthetaAttrName
    new Vnrole(vncls, vntheta)
  }
}
