/*
 * Renders numeric matrices as heatmaps in the HTML log. Each plotHeatMap call saves the matrix as
 * a labelled CSV in dir, then writes a placeholder div, a script call to heatmapHelper and a
 * download link. The first call also emits global gridSize and margin variables that heatmapHelper
 * reads. heatmapHelper comes from createHeatmapJSScript, which writes heatmap.js into a log
 * directory and draws the CSV with d3, so the page must load d3 and that script for plots to show.
 */
package edu.melralia.cs.learnlab.logging.html

import java.io.File

import edu.melralia.cs.learnlab.utilities.IOUtils

private[logging] trait Heatmapper extends HTMLLogHelper {

  def fileName(name: String) = dir + File.separator + name + ".csv"

  protected def writeHeatmapDataToFile(name: String, rowLabels: Seq[String], elements: Array[Array[Double]]) {
    val file = fileName(name)
    // Each row becomes its label followed by its values: label "a" with [0.5, 1.0] gives
    // "a,0.5,1.0"; zip drops surplus labels or rows when the counts differ.
    val rows = rowLabels.zip(elements).map({case (r, elems) => r + "," + elems.mkString(",")})
    IOUtils.appendLines(new File(file), false)(rows)
  }

  val gridSize = 20
  /**
   * Counts heatmaps written by this instance, giving each a distinct id (heatmap0, heatmap1, ...)
   * and showing whether the setup script has already been emitted.
   */
  private var heatmapCount = 0
  protected def plotHeatMap(rowLabels: Seq[String], columnLabels: Seq[String], elements: Array[Array[Double]]) = {
    if (heatmapCount == 0) {
      initializeHeatmapJS()
    }

    val id = "heatmap" + heatmapCount
    // Bare file name, so the link resolves relative to the page; it names the same file that
    // writeHeatmapDataToFile creates via fileName(id) inside dir.
    val dataFile = id + ".csv"

    writeHeatmapDataToFile(id, rowLabels, elements)
    // Colour bounds span the whole matrix; an empty matrix or an empty row makes min or max throw.
    val low = elements.map(_.min).min
    val high = elements.map(_.max).max
    val mid = (low + high) / 2

    writeHTML(s"""<div id="$id"></div>""")
    writeHTML(heatMapJS(id, dataFile, rowLabels, columnLabels, low, high))
    // write a link so that people can download the csv
    writeHTML(s"""<a href="$dataFile">Download csv table for this heatmap</a><br/>""")
    heatmapCount += 1
  }

  def heatMapJS(id: String, dataFile: String, rowLabels: Seq[String], columnLabels: Seq[String],
                low: Double, high: Double) = {
    val colLabels = "['" + columnLabels.mkString("', '") + "']"
    // Each cell is gridSize pixels square, so 4 columns by 3 rows gives an 80 by 60 drawing area.
    val width = gridSize * columnLabels.size
    val height = gridSize * rowLabels.size
    // Margins allow 10 pixels per character of the longest label, e.g. a 6-character row label
    // gives left = 60; empty rowLabels or columnLabels make max throw.
    val left = rowLabels.map(_.length).max * 10
    val top = columnLabels.map(_.length).max * 10

    // high is passed before low to match the heatmapHelper parameter order.
    js(s"""heatmapHelper("$id", "$dataFile", $colLabels, $width, $height, $high, $low, $left, $top);""")
  }

  /**
   * heatmapHelper reads margin as a global for its right and bottom padding, so this must appear
   * in the page before the first heatmapHelper call runs.
   */
  def initializeHeatmapJS() = writeHTML(js(
    jAssign("gridSize", gridSize.toString),
    jAssign("margin", "{top: 20, right: 80, bottom: 30, left: 50}")
  ))

  def createHeatmapJSScript(htmlLogDir: String) = {
    val file = htmlLogDir + File.separator + "heatmap.js"
    // An existing heatmap.js is left as it is, so repeated calls never rewrite it.
    if (!IOUtils.exists(file)) {
      // The first field of each CSV line becomes the row label and the rest are parsed as numbers;
      // cells shade linearly from white at low to blue at high, and hovering a cell enlarges the
      // row and column labels found by ids built from id plus the index.
      val js = s"""
function heatmapHelper(id, file, cols, width, height, high, low, left, top) {
    var gridSize = 20;

    var colorScale = d3.scale
        .linear()
        .domain([low, high])
        .range(['white', 'blue']);

    var svg = d3.select("#" + id)
        .append("svg")
        .attr("width", width + left + margin.right)
        .attr("height", height + top + margin.bottom)
        .append("g")
        .attr("transform", "translate(" + (10 + left) + "," + (10 + top) + ")");

    d3.text(file, function(text) {
        var data = d3.csv.parseRows(text, function(d) {
            return {
                name: d.shift(),
                values: d.map(Number)
            }
        });

        var allLabels = data.map(function(d) { return d.name;});
        var values = data.map(function(d) { return d.values;});

        var labels = svg.selectAll(".labels")
            .data(allLabels)
            .enter()
            .append("text")
            .text(function(d) {return d;})
            .attr("y", function(d, i) {return i * gridSize;})
            .attr("x", 0)
            .style("text-anchor", "end")
            .attr("transform", "translate(-6," + gridSize / 1.5 + ")")
            .attr("class", function (d, i) { return "info";})
	    .attr("id", function(d,i) { return id + "row" + i;});

        var colLabs = svg.selectAll(".cols")
            .data(cols)
            .enter()
            .append("text")
            .text(function(d) {return d;})
            .attr("y", function(d, i) {return i * gridSize;})
            .attr("x", 0)
            .style("text-anchor", "begin")
            .attr("transform", "translate(" + gridSize / 2 + ", -6), rotate(-90)")
            .attr("class", function (d, i) { return "info";})
	    .attr("id", function(d,i) { return id + "column" + i;});

        var rows = svg.selectAll(".rows")
            .data(values,
                  function(elems, row) {
                      var cards = svg.selectAll(".element")
                          .data(elems, function(d, col) {return row+":"+col;});

                      cards.enter().append("rect")
                          .attr("x", function(d, col) { return col * gridSize; })
                          .attr("y", function(d) { return row * gridSize; })
                          .attr("width", gridSize)
                          .attr("height", gridSize)
                          .attr("rx", 2)
                          .attr("ry", 2)
                          .style("stroke", "#E6E6E6")
                          .style("stroke-width", "1px")
                          .style("fill", function(d) {return colorScale(d); })
			  .on("mouseover", function(d, col) {
			      d3.select("#" + id + "row" + row).style("font-size", "140%");
			      d3.select("#" + id + "column" + col).style("font-size", "140%");
			  })
		      	  .on("mouseout", function(d, col) {
			      d3.select("#" + id + "row" + row).style("font-size", "100%");
			      d3.select("#" + id + "column" + col).style("font-size", "100%");
			  });
                      cards.append("title");
                      cards.select("title").text(function(d, col) { return "(" + allLabels[row] + ", " + cols[col] + ") → " + d; });

                  }).enter();
    });


}
"""
      IOUtils.appendLines(new File(file), false)(Seq(js))
    }
  }
}
