/*
 * Interface for evaluation results: named summary tables and a scalar looked up by name.
 */
package edu.melralia.cs.learnlab.core.experiments.measurements

import edu.melralia.cs.learnlab.logging.Table

trait EvaluationRecord {
  def summaryTables: Seq[(String, Table)]
  def performanceAverager(s: String): Double
}
