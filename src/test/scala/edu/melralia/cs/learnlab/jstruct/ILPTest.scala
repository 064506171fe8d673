/*
 * Tests the integer linear programming layer at three levels. First a bare solver with boolean,
 * integer and real variables. Then ILPInference and LossAugmentedILPInference, which build
 * variables from an input through a generator, add constraints from constraint generators, solve,
 * and rebuild a Pick through an output generator. Last, how an infeasible model is reported, and
 * the solver's own main. The helpers `constraint`, `variables`, `output` and `exactlyOne` give
 * every score in an array its own boolean, so that solving picks one index.
 */
package edu.melralia.cs.learnlab.jstruct

import java.io.{ByteArrayOutputStream, File, PrintStream}
import java.util

import edu.melralia.cs.learnlab.jstruct.core.{SimpleConsoleLogger, Structure, Vector}
import edu.melralia.cs.learnlab.jstruct.infer.ilp._
import edu.melralia.cs.learnlab.jstruct.infer.ilp.LossAugmentedILPInference.ILPVariableLossOptions
import org.junit.Assert._
import org.junit.{After, Test}

import scala.collection.JavaConverters._

/** The input is a list of scores; the output picks one of them. */
case class Pick(input: Array[Double], chosen: Int) extends Structure[Array[Double]] {
  def getInput: Array[Double] = input
  def getFeatures: Vector = null
}

class ILPTest {
  private val log = new SimpleConsoleLogger

  /**
   * Runs after every test and removes any gurobi.ilp left in the working directory. File.delete
   * simply returns false when the file is absent.
   */
  @After def removeIISFile(): Unit = new File("gurobi.ilp").delete()

  /**
   * Builds a LinearConstraint from named coefficients, for example (LESS_EQUAL, 1, "a" -> 1, "b"
   * -> 1) for a + b <= 1. The terms pass through toMap, so a repeated name keeps only its last
   * coefficient. The values are boxed so they fit the Java map.
   */
  private def constraint(sense: Char, rhs: Double, terms: (String, Double)*) =
    new LinearConstraint(terms.toMap.mapValues(Double.box).asJava, sense, rhs)

  @Test def solverWithBooleanIntegerAndRealVariables(): Unit = {
    val solver = LinearSolverFactory.gurobiFactory.makeSolver[AnyRef](null, null, log)
    solver.setMaximize(true)
    Seq(InferenceVariable.bool("a", 1.0), InferenceVariable.bool("b", 2.0), InferenceVariable.bool("c", 1.5),
      InferenceVariable.integer("n", 1.0), InferenceVariable.real("r", 1.0)).foreach(solver.addVariable)
    // At most one of a, b and c can be true, and maximizing takes b, whose weight of 2 beats 1 and
    // 1.5.
    solver.addConstraint(constraint(LinearConstraint.LESS_EQUAL, 1, "a" -> 1, "b" -> 1, "c" -> 1))
    // n is an integer, so the bound of 2.5 leaves n = 2 as the best value.
    solver.addConstraint(constraint(LinearConstraint.LESS_EQUAL, 2.5, "n" -> 1))
    solver.addConstraint(constraint(LinearConstraint.EQUAL, 2.9999, "r" -> 1))
    solver.runSolver()
    assertTrue(solver.solved())
    assertEquals(Seq(false, true, false), Seq("a", "b", "c").map(solver.getBooleanValue))
    assertEquals(2, solver.getIntegerValue("n"))
    // r is real and fixed at 2.9999, and the test expects the integer reading to round it to 3
    // rather than cut it to 2.
    assertEquals(3, solver.getIntegerValue("r"))
    // The objective is b (weight 2) plus n (2 × 1) plus r (2.9999 × 1).
    assertEquals(2 + 2 + 2.9999, solver.objectiveValue(), 1e-6)
  }

  /**
   * One boolean x<i> per score, with the score as its objective coefficient. For example, (0.5,
   * 0.9, 0.2) gives x0, x1 and x2.
   */
  private val variables: ILPVariableGenerator[Array[Double]] =
    scores => scores.indices.map(i => InferenceVariable.bool("x" + i, scores(i))).asJava
  /**
   * Picks the first index whose variable is true. The .get throws if none is true.
   */
  private val output: ILPOutputGenerator[Array[Double]] =
    (scores, solver) => Pick(scores, scores.indices.find(i => solver.getBooleanValue("x" + i)).get)
  /**
   * Sets the sum of all x<i> equal to rhs. With rhs 1 exactly one index is chosen, while 2.5
   * cannot be reached by any boolean assignment. There are never any violated constraints to
   * report.
   */
  private def exactlyOne(rhs: Double) = new LinearConstraintGenerator[Array[Double]]("one") {
    def getConstraints(scores: Array[Double]): util.List[LinearConstraint] =
      new util.ArrayList(util.Arrays.asList(constraint(LinearConstraint.EQUAL, rhs, scores.indices.map(i => ("x" + i) -> 1.0): _*)))
    def getViolatedConstraints(candidate: Structure[Array[Double]]) = new util.ArrayList[LinearConstraint]()
  }

  @Test def ilpInferenceAndLossAugmentedInference(): Unit = {
    val scores = Array(0.5, 0.9, 0.2)
    val plain = new ILPInference(scores, LinearSolverFactory.gurobiFactory, variables, output, log)
    plain.addConstraintGenerator(exactlyOne(1))
    // With exactly one pick, the maximum takes 0.9, which is at index 1.
    assertEquals(1, plain.argmax().asInstanceOf[Pick].chosen)

    // variables false in gold get +1, so against gold 0 the wrong pick 1 still wins and costs 1
    val helper: LossAugmentedILPInference.LossHelper[Array[Double]] = (v, s) =>
      if (v == "x" + s.asInstanceOf[Pick].chosen) ILPVariableLossOptions.True else ILPVariableLossOptions.False
    val augmented = new LossAugmentedILPInference(Pick(scores, 0), LinearSolverFactory.gurobiFactory, variables, helper, output, log)
    augmented.addConstraintGenerator(exactlyOne(1))
    // Against gold 0, pick 1 scores 0.9 + 1 = 1.9, pick 2 scores 0.2 + 1 = 1.2, and the gold pick
    // 0 scores only 0.5.
    assertEquals(1, augmented.argmax().asInstanceOf[Pick].chosen)
    assertEquals(1.0, augmented.loss(), 0)
  }

  @Test def infeasibleProblemReportsUnsolved(): Unit = {
    // Here the solver is built directly with just the logger, not through the factory.
    val solver = new GurobiSolver(log)
    solver.setMaximize(true)
    Seq("p", "q").foreach(v => solver.addVariable(InferenceVariable.bool(v, 1)))
    // Requiring p or q while also requiring p + q <= 0 leaves no feasible assignment.
    solver.addConstraints(BooleanConstraints.or("p", "q"))
    solver.addConstraint(constraint(LinearConstraint.LESS_EQUAL, 0, "p" -> 1, "q" -> 1))
    solver.runSolver()
    assertFalse(solver.solved())
    assertTrue(solver.unsatisfied())
    assertTrue(solver.getModelStatus.contains("infeasible"))

    val inference = new ILPInference(Array(1.0, 2.0), LinearSolverFactory.gurobiFactory, variables, output, log)
    // Booleans summing to 2.5 is impossible, so argmax must throw with "infeasible" in its
    // message.
    inference.addConstraintGenerator(exactlyOne(2.5))
    try { inference.argmax(); fail("an infeasible problem gave an answer") }
    catch { case e: Exception => assertTrue(e.getMessage.contains("infeasible")) }
  }

  @Test def gurobiSolverMainPrintsItsSolution(): Unit = {
    val out = new ByteArrayOutputStream()
    val stdout = System.out
    System.setOut(new PrintStream(out))
    // Standard output is captured while main runs and restored in finally, even if main throws.
    try GurobiSolver.main(Array()) finally System.setOut(stdout)
    assertTrue(out.toString.contains("X1 = true, X2 = true"))
  }
}
