/*
 * Checks the Boolean-algebra constraint DSL with an ILP solver. Three Boolean variables a, b and
 * c, scored 1, 2 and -0.5, are maximised under each constraint list. The chosen names are compared
 * with the optimum worked out by hand. The output generator reads each variable back in sorted
 * name order, and Chosen turns those labels into a set of names.
 */
package edu.melralia.cs.learnlab.core.inference

import edu.melralia.cs.learnlab.core.algebra.Vector
import edu.melralia.cs.learnlab.core.inference.ilp.BooleanAlgebra._
import edu.melralia.cs.learnlab.core.inference.ilp._
import edu.melralia.cs.learnlab.core.learning.Example
import edu.melralia.cs.learnlab.jstruct.infer.ilp.{InferenceVariable, LinearConstraint, LinearSolver}
import org.junit.Assert._
import org.junit.Test

/** The labels say which of the scored names are chosen. */
case class Chosen(observation: Map[String, Double], labels: IndexedSeq[Option[Int]]) extends Example[Map[String, Double]] {
  type Kind = Chosen
  def parts = IndexedSeq()
  def partFeatures(partId: Int): Vector = null
  def withLabels(l: IndexedSeq[Option[Int]]) = Chosen(observation, l)
  /**
   * This pairing relies on the labels being in sorted name order, as the output generator builds
   * them.
   */
  def names = observation.keys.toSeq.sorted.zip(labels).collect { case (n, Some(1)) => n }.toSet
}

class ILPInferenceTest {
  /**
   * With no constraints, the positive a and b are chosen and the negative c is left out. Each
   * constraint below forces a trade-off against this.
   */
  private val scores = Map("a" -> 1.0, "b" -> 2.0, "c" -> -0.5)
  private val variables = new VariableGenerator[Map[String, Double]] {
    def variables(input: Map[String, Double]) = input.map { case (n, s) => InferenceVariable.bool(n, s) }.toList
  }
  private val output = new OutputGenerator[Map[String, Double]] {
    def get(input: Map[String, Double], solver: LinearSolver) =
      Chosen(input, input.keys.toSeq.sorted.map(n => Some(if (solver.getBooleanValue(n)) 1 else 0)).toIndexedSeq)
  }

  private def choose(cs: List[LinearConstraint]): Set[String] =
    // Each call builds a fresh inference whose only constraint generator returns cs.
    new ILPInference(scores, SolverFactory.gurobiFactory, variables, output) {
      def constraintGenerators = List(new ConstraintGenerator[Map[String, Double]] {
        def name = "test"
        def constraints(input: Map[String, Double]) = cs
      })
    }.argmax.asInstanceOf[Chosen].names

  @Test def booleanAlgebraConstraints(): Unit = {
    assertEquals(Set("a", "b"), choose(Nil))
    // At most one of the three means b alone, the highest single score at 2.
    assertEquals(Set("b"), choose(atMost(1) of ("a", "b", "c")))
    assertEquals(Set("a", "b", "c"), choose(atLeast(3) of ("a", "b", "c")))
    assertEquals(Set("a"), choose(exactly(0) of "b"))
    assertEquals(Set("a"), choose("a" & ~"b"))
    assertEquals(Set("b"), choose(~("a" & "b")))
    // Either c or not b: taking c costs 0.5 but keeps b, for a total of 2.5 against 1.0 without b.
    assertEquals(Set("a", "b", "c"), choose("c" | ~"b"))
    assertEquals(Set("c"), choose("c" & ~"a" & ~"b"))
    // c is forced in and b is forced out, so a is added for a total of 0.5.
    assertEquals(Set("a", "c"), choose("c" & ("a" & ~"b")))
    assertEquals(Set("c"), choose(~"a" & ~"b" & ("c" | ("a" | "b"))))
    assertEquals(Set("a", "b", "c"), choose(("c" -> 1.0) >= 1))
  }

  @Test def infeasibleConstraintsThrow(): Unit = {
    // Asking for at least two and at most one of the same two names has no solution, so the
    // message must mention infeasible. The finally block deletes gurobi.ilp from the working
    // directory.
    try { choose((atLeast(2) of ("a", "b")) ++ (atMost(1) of ("a", "b"))); fail("infeasible problem solved") }
    catch { case e: Exception => assertTrue(e.getMessage, e.getMessage.contains("infeasible")) }
    finally new java.io.File("gurobi.ilp").delete()
  }
}
