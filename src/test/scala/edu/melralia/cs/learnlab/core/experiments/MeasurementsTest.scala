/*
 * Checks evaluation records and counters against hand-worked numbers. Two discrete records are
 * merged, and their accuracy, precision, top confusion and table rows are compared. Scalar,
 * Pearson and series records and two Counters are fed a few values, and their averages and table
 * rows are then checked.
 */
package edu.melralia.cs.learnlab.core.experiments

import edu.melralia.cs.learnlab.core.experiments.measurements._
import org.junit.Assert._
import org.junit.Test

class MeasurementsTest {
  @Test def discreteRecordsMergeAndTabulate(): Unit = {
    val a, b = new DiscreteEvaluationRecord
    Seq("x" -> "x", "x" -> "y", "y" -> "y").foreach { case (g, p) => a.record(g, p) }
    b.record("x", "y")
    b.record("z", "z")
    val sum = a + b
    // Merged, a and b hold 5 pairs with 3 correct (x/x, y/y, z/z), giving 3/5.
    assertEquals(3.0 / 5, sum.accuracy, 1e-12)
    // y is predicted three times (x→y twice, y→y once) and is right once, giving 1/3.
    assertEquals(1.0 / 3, sum.precision("y"), 1e-12)
    // x predicted as y happens twice, more than any other confusion, so it comes first.
    assertEquals(List((("x", "y"), 2.0)), sum.confusionPairs.take(1))
    assertEquals(sum.averageF1, sum.performanceAverager("f1"), 0)
    val Seq(("Detailed", detailed), ("Summary", summary)) = sum.summaryTables
    assertTrue(detailed.toString, detailed.toString.contains("| x     | 3    | 1         | 1       | 1.000     | 0.333  | 0.500 |"))
    assertTrue(summary.toString.contains("| 1 | Summary       | 5    | 5         | 3 "))
  }

  @Test def scalarRecordsAndCounters(): Unit = {
    val simple = new SimpleEvaluationRecord
    simple.record("loss", 0.25)
    assertEquals(0.25, simple.performanceAverager("loss"), 0)
    assertTrue(simple.summaryTables.head._2.toString.contains("| loss        | 0.25  |"))

    val pearson = new PearsonRecord
    Seq(1.0 -> 2.0, 2.0 -> 4.0, 3.0 -> 5.0).foreach { case (x, y) => pearson.record(x, y) }
    // For (1,2), (2,4), (3,5): the cross-deviation sum is 3, and the squared deviations sum to 2
    // and 42/9, so r = 3/√(2·42/9) ≈ 0.982.
    assertEquals(0.9820, pearson.performanceAverager("pearson"), 1e-4)

    val series = new SeriesRecord
    series.record(1.5)
    series.record("best", 0.25)
    assertEquals("best", series.name(1))
    assertTrue(series.toTable.toString.contains("| 1 (best) | 0.250 |"))

    val counter = new Counter[String]
    counter += "a"
    counter += ("b" -> 3.0)
    // Counts 1 and 3 out of 4 normalise to 0.25 and 0.75.
    assertEquals(Map("a" -> 0.25, "b" -> 0.75), counter.asMultinomial)
    assertEquals("b", counter.mostFrequentItem)
    assertTrue(counter.toTable("Item").toString.contains("| b    | 3.000 |"))
    // rows of items that are not strings show their counts
    val ints = new Counter[Int]
    ints += 7
    assertTrue(ints.toTable("Item").toString.contains("| 7    | 1.000 |"))
  }
}
