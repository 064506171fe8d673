/*
 * Appends series points to per-series CSV files in dir; the first point of a series also writes a
 * level-3 heading through section and plot markup that loads that CSV.
 */
package edu.melralia.cs.learnlab.logging.html

import java.io.File

import scala.collection.mutable.HashSet

import edu.melralia.cs.learnlab.utilities.IOUtils

protected[logging] trait SeriesPlotter extends HTMLLogHelper {

  /**
   * Full paths of series already shown; membership decides whether markup is written.
   */
  private val seriesFiles = new HashSet[String]
  def section(level: Int, name: String)

  def plotSeries[T](xName: String, yName: String, key: T, value: Double) {
    val n = seriesName(xName, yName)
    val file = dir + File.separator + n + ".csv"
    if (!seriesFiles.contains(file)) {
      seriesFiles += file
      // Named from the set size after insertion, so the first series is series1.
      val sName = s"series${seriesFiles.size}"
      section(3, xName + " vs. " + yName)
      writeHTML(makeSeriesHTML(xName, yName, n, sName))
    }

    IOUtils.appendLines(new File(file), false)(Seq(key.toString + "," + value))
  }

  def makeSeriesHTML[T](xName: String, yName: String, fileName: String, sName: String) = {
    s"""<div>
    |
    |  <plot height=300 aspect=2 x="[[$sName.key]]" >
    |    <lines y="[[$sName.value]]" stroke="blue"></lines>
    |  </plot>
    |
    |  <plot-data name="$sName" format="csv" cols="key,value" src="$fileName.csv">
    |    <metadata name="key" label="$xName"></metadata>
    |    <metadata name="value" label="$yName"></metadata>
    |  </plot-data>
    |  <a href="$fileName.csv">Raw data for $xName vs. $yName plot (csv)</a>
    |
    |</div>
    | """.stripMargin
  }

  /**
   * Every non-alphanumeric character becomes a dash: ("epoch", "test loss") gives
   * "epoch-test-loss".
   */
  def seriesName[T](xName: String, yName: String) = s"$xName-$yName".replaceAll("[^a-zA-Z0-9]", "-")
}
