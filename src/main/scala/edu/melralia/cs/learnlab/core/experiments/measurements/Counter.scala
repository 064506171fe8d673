/*
 * Tallies weighted counts per item in a Trove map and keeps a running total of all the weight
 * added. Each += form adds to the item's entry and to the total, so frequencies, tables and the
 * normalized distribution all read from the same state.
 */
package edu.melralia.cs.learnlab.core.experiments.measurements

import scala.collection.JavaConverters._
import gnu.trove.map.hash.TObjectDoubleHashMap
import edu.melralia.cs.learnlab.logging.Table

class Counter[ItemType] {

  val data = new TObjectDoubleHashMap[ItemType]()
  private var _total = 0.0

  def +=(item: ItemType) {
    data.adjustOrPutValue(item, 1.0, 1.0)
    _total += 1
  }

  def +=(itemWithCount: (ItemType, Double)) {
    val (item, count) = itemWithCount
    // adjustOrPutValue adds count to an existing entry or inserts it when absent, e.g. adding (a,
    // 2.5) twice gives 5.0 and a total of 5.0.
    data.adjustOrPutValue(item, count, count)
    _total += count
  }

  def +=(map: Map[ItemType, Double]) {
    map.foreach(this += _)
  }

  def items: Set[ItemType] = data.keySet.asScala.toSet
  /**
   * On an empty counter this throws, as maxBy does on an empty set.
   */
  def mostFrequentItem = items.maxBy(data.get(_))
  def leastFrequentItem = items.minBy(data.get(_))
  def total = _total

  def toTable(name: String) = {
    val table = new Table(name, "Count")
    for ((label, item) <- items.map(i => (i.toString.replaceAll("\\n", ""), i))
         .toList.sortBy(_._1))
      table += (label, "%.3f".format(data.get(item)))
    table
  }

  def apply(item: ItemType) = data.get(item)

  def asMultinomial: Map[ItemType, Double] =
    // Each count is divided by the running total, e.g. counts 1 and 3 give 0.25 and 0.75.
    toMap.map({ case (key, value) => key -> value / total })

  def toMap: Map[ItemType, Double] =
    data.keySet.asScala.map(key => key -> data.get(key)) toMap

}
