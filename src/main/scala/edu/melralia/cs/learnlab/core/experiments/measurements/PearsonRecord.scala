/*
 * Collects paired scalars and computes their Pearson correlation, which it reports through the
 * EvaluationRecord table and through the lookup for the name "pearson".
 */
package edu.melralia.cs.learnlab.core.experiments.measurements

import scala.collection.mutable.ArrayBuffer
import edu.melralia.cs.learnlab.logging.Table

class PearsonRecord extends EvaluationRecord {
  
  private val scalarList1 = new ArrayBuffer[Double]()
  private var scalarList2 = new ArrayBuffer[Double]()

  /**
   * Both buffers grow together, so index i in each holds the same pair.
   */
  def record(scalar1: Double, scalar2: Double) {
    scalarList1 += scalar1
    scalarList2 += scalar2
  }

  def pearson = {

    val x = scalarList1.toSeq
    val y = scalarList2.toSeq

    def avg(input: Seq[Double]) = {
      input.sum / input.size
    }

    // This is the sum of the products of each value's deviation from its list's mean.
    val nom = x.zip(y).map{case(a, b) => (a - avg(x)) * (b - avg(y))}
      .sum
    val denom = math.sqrt(
      x.map(i => math.pow(i - avg(x), 2)).sum
    ) * math.sqrt(
      y.map(j => math.pow(j - avg(y), 2)).sum
    )

    // For example, x = (1,2,3) and y = (2,4,6) give 4 / (√2·√8) = 1. With no pairs, or with a
    // constant series, both parts are zero and the result is NaN.
    nom / denom
  }

  /* override functions from EvaluationRecord class */ 

  def summaryTables: Seq[(String, Table)] = {
    val corelTable = new Table("Corelation", "score")
    corelTable += ("Pearson", pearson.toString)
    Seq("Correlation" -> corelTable)
  }

  def performanceAverager(s: String): Double = {
    if(s == "pearson") {
      return pearson;
    }
    // Any other name is rejected with an exception.
    throw new Exception("performance-averager should be <pearson,> Found " + s)
  }

}
