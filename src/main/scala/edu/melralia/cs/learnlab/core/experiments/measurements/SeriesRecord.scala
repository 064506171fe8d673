/*
 * Keeps an ordered list of scalar values, some of them tagged with a name under their index, and
 * renders them as an Id/Value table.
 */
package edu.melralia.cs.learnlab.core.experiments.measurements

import gnu.trove.map.hash.TIntObjectHashMap
import scala.collection.mutable.ListBuffer
import edu.melralia.cs.learnlab.logging.Table

class SeriesRecord {

  private val values = new ListBuffer[Double]
  private val names = new TIntObjectHashMap[String]
  
  def record(value: Double) = values += value

  def record(name: String, value: Double) = {
    // The name is keyed by the index the value is about to take, which is the size before
    // appending.
    names.put(values.size, name)
    values += value
  }

  def toTable = {
    val t = new Table("Id", "Value")
    t.addSeparator
    for (i <- 0 until values.size) {
      // Named entries show as "3 (name)", and the others show only as the index.
      val key = { if (names.containsKey(i)) i + " (" + names.get(i) + ")"
                  else i.toString }
      val value = "%.3f".format(values(i))
      t += (key, value)
    }
    t
  }

  def size = values.size
  def get(id: Int) = values(id)
  def name(id: Int) = names.get(id)
  
}
