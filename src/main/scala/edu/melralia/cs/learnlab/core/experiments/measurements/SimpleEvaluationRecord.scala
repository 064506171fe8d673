/*
 * Stores the latest scalar for each measurement name and reports them in one Records table. The
 * lookup returns a stored value or fails with the list of known names.
 */
package edu.melralia.cs.learnlab.core.experiments.measurements

import edu.melralia.cs.learnlab.logging.Table

class SimpleEvaluationRecord extends EvaluationRecord {
  
  private var recs = scala.collection.mutable.Map[String, Double]()

  def record(name: String, scalar: Double) {
    // Recording a name again replaces its earlier value.
    recs += (name -> scalar)
  }

  def contents = {
    recs.toMap
  }

  /* override functions from EvaluationRecord class */ 

  override def summaryTables: Seq[(String, Table)] = {
    val extTable = new Table("Measurement", "Value")
    for((name,value) <- contents) {
      extTable += (name, value.toString)
    }
    Seq("Records" -> extTable)
  }

  override def performanceAverager(s: String): Double = {
    if(contents.contains(s)){
      return contents(s)
    }
    // The known names are joined with commas for the error message.
    val names = contents.keys.toList.mkString(",")
    throw new RuntimeException(
      "performance-averager should be one of <" +  names + "> Found " + s
    )
  }

}
