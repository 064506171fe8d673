package edu.melralia.cs.learnlab.wordstock.utilities.propbank

import scala.xml.Node
import PropBankUtils.PCDATA

import scala.collection.mutable

/**
  * Represents a thematic role.  Also holds mappings into other components
  * from the PropBank frame file DTD.
  *
  * Corresponds to the <role> tag from the PropBank frame file DTD.
  *
  * @param n identifier, used for mapping "(predicate, role) => framename"
  * @param f generalized tags used for certain roles (agent,patient,etc)
  * @param descr an informative description, used when annotating.
  * @param source bibliographic key; provides citation for the source of the role specification.
  * @param usage contains usage examples.
  */
case class Role(n: String,
                f: FunctionTagEntry = FunctionTagEntry.empty,
                descr: String,
                source: String = "",
                usage: String = "") {

  /**
    * Mappings from role names listed in PropBank Frames into Verbnet roles
    */
  val vnroles = new mutable.ListBuffer[Vnrole]

  /**
    * Mappings from role names listed in PropBank Frames into Framenet roles
    */
  val fnroles = new mutable.ListBuffer[Fnrole]
}

case object Role {
  val tagName = "role"
  val nAttrName = "n"
  val fAttrName = "f"
  val descrAttrName = "descr"
  val sourceAttrName = "source"
  val usageAttrName = "usage"

  def fromXml(node: Node): Role = {
    // A missing attribute yields an empty string, so n and descr are never null.
    val n = node \@ nAttrName
    val descr = node \@ descrAttrName

    val fstr = node \@ fAttrName
    val f: FunctionTagEntry = {
      if (fstr.isEmpty) {
        FunctionTagEntry.empty
      } else {
        // An f value that matches no known tag falls back to empty instead of failing, unlike an
        // unknown child element, which aborts the parse.
        FunctionTagEntry.valueSet.find(ft => ft.tag.equals(fstr)).getOrElse(FunctionTagEntry.empty)
      }
    }

    val source = node \@ sourceAttrName
    val usage = node \@ usageAttrName

    val role =
      Role(n = n, f = f, usage = usage, descr = descr, source = source)

    // Only non-PCDATA children reach the match, and each must be a vnrole or fnrole; any other
    // label throws NoSuchElementException naming it. Mappings are appended in document order.
    node.child.filterNot(_.label.equals(PCDATA)) foreach { child =>
      child.label match {
        case Vnrole.tagName => role.vnroles += Vnrole.fromXml(child)
        case Fnrole.tagName => role.fnroles += Fnrole.fromXml(child)
        case _ => throw new NoSuchElementException(child.label)
      }
    }

    role
  }
}
