/*
 * An implicit conversion lets a String name build a Part from one variable id or a sequence of ids
 * with infix :-.
 */
package edu.melralia.cs.learnlab.core.models.dsl

import edu.melralia.cs.learnlab.core.learning._

object ExampleDSL {

  implicit class NameWaitingForVariables(name:String) {
    def :-(ids:Seq[Int]):Part = new Part(name, ids:_*)
    def :-(id:Int):Part = new Part(name, id)
  }
  def anonymousPart(ids:Seq[Int]):Part = "" :- ids
  def vars(ids:Int*) = ids.toSeq
}
