// XML codes not formatted for wordstock yet
package edu.melralia.cs.learnlab.wordstock.utilities.propbank

import scala.xml.Node

/** describes framenet role attachments to this propbank role
 *
 */
// XML node: <fnrole frame="" fe="" />
case class Fnrole( frame: String, fe: String )
case object Fnrole {
  val tagName = "fnrole"
  val frameAttrName = "frame"
  val feAttrName = "fe"

  /**
   * A missing frame or fe attribute becomes an empty string, so parsing never fails on absence.
   */
  def fromXml( node: Node ): Fnrole = {
    val frame = (node \@ frameAttrName)
    val fe = (node \@ feAttrName)
    return new Fnrole( frame, fe )
  }
}
