/*
 * Builds ILP linear constraints over named 0/1 variables from a small boolean-formula notation and
 * from counting shorthands. Strings become Var through an implicit conversion, and &, | and ~
 * combine them into And, Or and Not trees. Calling toLinearConstraints on a tree turns it into
 * LinearConstraint objects. Implicit conversions let a formula, a single constraint, or a
 * coefficient map or pair stand where a list of constraints is expected.
 */
package edu.melralia.cs.learnlab.core.inference.ilp

import edu.melralia.cs.learnlab.jstruct.infer.ilp.LinearConstraint

import scala.collection.JavaConversions

object BooleanAlgebra {

  //--------------- Methods ---------------

  def atMost (n: Int) = new RHSWaitingForVariables(n, '<')
  def atLeast (n: Int) = new RHSWaitingForVariables(n, '>')
  def exactly (n: Int) = new RHSWaitingForVariables(n, '=')

  //--------------- Operators auto-imported ---------------

  private def asJavaMap(map: Map[String, Double]): java.util.Map[String, java.lang.Double] =
    // Boxes each Double so the Scala map can be handed to the Java LinearConstraint constructor.
    JavaConversions.mapAsJavaMap(map.mapValues(Double.box))

  implicit class map2Constraint(map: Map[String, Double]) {
    def >= (d: Double) = new LinearConstraint(asJavaMap(map), '>', d)
    def <= (d: Double) = new LinearConstraint(asJavaMap(map), '<', d)
    def :=  (d: Double) = new LinearConstraint(asJavaMap(map), '=', d)
  }

  implicit def constraint2List (c: LinearConstraint): List[LinearConstraint] = List(c)
  implicit def pair2Map(pair: (String, Double)) = new map2Constraint(Map(pair))
  /**
   * Every string gets coefficient 1.0, and a repeated string collapses into one map entry.
   */
  implicit def string2Map(strings: String*) = new map2Constraint((strings map {_ -> 1.0}).toMap)

  implicit def string2InferenceVariable(name: String) = Var(name)
  implicit def expr2Constraints (e: Expression): List[LinearConstraint] = e.toLinearConstraints

  //--------------- Helper classes ---------------

  class RHSWaitingForVariables(value: Double, inequality: Char) {
    def of(vars: Var*): LinearConstraint = {
      // Duplicate variables collapse through toMap, so of(a, a) counts a only once.
      val lhs: Map[String, Double] = vars.map(_.name -> 1.0).toMap //TODO: support non-1 coefficients
      new LinearConstraint(asJavaMap(lhs), inequality, value)
    }
  }

  // Formulas
  trait Expression {
    def &(e: Expression): Expression
    def |(e: Expression): Expression
    def unary_~(): Expression
    def toLinearConstraints: List[LinearConstraint]
  }

  case class Var(name: String) extends Expression {
    override lazy val toString = name
    /**
     * A lone variable as a formula forces that variable to equal 1.
     */
    lazy val toLinearConstraints: List[LinearConstraint] = (name -> 1.0) := 1.0
    def & (e: Expression): Expression = new And(this, e)
    def | (e: Expression) = new Or(this, e)
    /**
     * Negation keeps the name, and Not's own negation gives back the Var.
     */
    def unary_~() = new Not(name)
  }

  case class Not(name: String) extends Expression {
    override lazy val toString = "~" + name
    // A negated variable has to be 0
    lazy val toLinearConstraints: List[LinearConstraint] = (name -> 1.0) := 0.0
    def &(e: Expression): Expression = And(this, e)
    def unary_~(): Expression = Var(name)
    def |(e: Expression): Expression = Or(this, e)
  }

  case class And(vars: Expression*) extends Expression {

    /**
     * Example for And(a, ~b, c): rhs starts at 3 and drops to 2 for ~b, giving a - b + c = 2,
     * which 0/1 values meet only with a = c = 1 and b = 0.
     */
    lazy val toLinearConstraints: List[LinearConstraint] = {
      // Or and And children are not folded into the sum; each adds its own constraints to the list.
      val (nested, others) = vars.partition(e => e.isInstanceOf[Or] || e.isInstanceOf[And])

      // Negated variables have to be subtracted from the RHS
      var rhs = others.size
      val lhs: Map[String, Double] = others.map({
        case Var(name) => (name, 1.0)
        case Not(name) => rhs -= 1; (name, -1.0)
      }).toMap

      (lhs := rhs) :: nested.flatMap(_.toLinearConstraints).toList
    }

    def & (s: Expression): Expression = s match {
      // Merging keeps an And flat instead of nesting one And inside another.
      case And(otherVars @ _*) => And((vars ++ otherVars):_*)
      case _ => And((vars ++ Seq(s)):_*)
    }
    def | (s: Expression) = new Or(this, s)
    /**
     * By De Morgan, a multi-child And negates to an Or of the negated children.
     */
    def unary_~() = if(vars.size == 1)
        vars.head.unary_~
      else
        new Or(vars map (_.unary_~): _*)

    override def toString() = "And(" + (vars mkString ", ") + ")"
  }

  case class Or(vars: Expression*) extends Expression {
    override def & (e: Expression): Expression = new And (this, e)
    /**
     * By De Morgan, a multi-child Or negates to an And of the negated children.
     */
    override def unary_~() = if(vars.size == 1)
      vars.head.unary_~
    else
      And(vars map (_.unary_~): _*)
    override def | (e: Expression): Expression = e match {
      case Or(otherVars @ _*) => Or((vars ++ otherVars):_*)
      case _ => Or((vars ++ Seq(e)):_*)
    }

    override def toString() = "Or(" + (vars mkString ", ") + ")"

    override def toLinearConstraints: List[LinearConstraint] = {
      // The OR doesn't have to be considered if its child is an AND; a nested OR's children join this one
      def flat(e: Expression): Seq[Expression] = e match { case Or(vs @ _*) => vs.flatMap(flat); case _ => Seq(e) }
      // The And half of the partition is discarded, so And children add nothing to this
      // constraint.
      val (_, others) = vars.flatMap(flat).partition(_.isInstanceOf[And])

      // Negated variables have to be subtracted from the RHS
      var rhs = 1
      // Example for Or(a, ~b): rhs is 1 - 1 = 0, giving a - b >= 0, which fails only when a = 0
      // and b = 1.
      val lhs = others.map({
        case Var(name) => (name, 1.0)
        case Not(name) => rhs -= 1; (name, -1.0)
      }).toMap

      List(lhs >= rhs)
    }
  }

}
