/*
 * Writes one experiment's log as an HTML page, index.html, inside the experiment directory. It
 * also maintains the parent directory as a shared area holding downloaded JS/CSS assets, a manager
 * page and a tab-separated experiment index. initialize must be called first: it prepares the
 * shared directory, appends this run's row to experiment-index.txt and truncates index.html to the
 * page header. Each later call to message, section, list or table goes through writeHTML, which
 * appends one fragment and closes the file again. Tables also leave a CSV beside the page,
 * heatmaps and series are handed to the mixed-in traits, and finalizeLog closes the markup.
 */
package edu.melralia.cs.learnlab.logging

import java.io.File

import edu.melralia.cs.learnlab.experiments.{Parameter, ParameterSet}
import edu.melralia.cs.learnlab.logging.Logger._
import edu.melralia.cs.learnlab.logging.html.{Heatmapper, SeriesPlotter}
import edu.melralia.cs.learnlab.utilities.{IOUtils, LearnlabConfig}

/**
  * An HTML logger for an experiment
  * @param dir The directory to log to
  */
class HTMLLogger(val dir: String)
  extends Logger
  with Heatmapper
  with SeriesPlotter {

  /**
   * Truncated by initialize, then only ever appended to by writeHTML.
   */
  private val _htmlFile = dir + File.separator + "index.html"

  /**
    * The name of this experiment (just the final directory)
    */
  val exptDir = dir.split("/").last

  /**
    * Renders the given parameters, sorted by name, as "name value" pairs separated by spaces
    */
  private def mkString(params: ParameterSet, keys: Iterable[Parameter]): String =
    // Sorted by full name and flattened, so parameters a=1 and b=2 give "a 1 b 2"; index.js reads
    // even positions as names and odd positions as values.
    keys.toList.sortBy(_.fullName) map (k => s"${k.fullName} ${params(k).toString}") mkString " "

  /**
    * Initialize the html logger by writing some file headers etc.
    * @param name Name of the experiment
    * @param params The input parameter set to the experiment
    */
  def initialize(name: String, params: ParameterSet): Unit = {
    import java.text.SimpleDateFormat
    import java.util.Calendar

    // The shared directory is the canonical parent of dir, so "runs/exp7" resolves to the absolute
    // path of "runs".
    val htmlLogDir = HTMLLogger.htmlLogDir(dir)
    HTMLLogger.initHTMLDirectory(htmlLogDir)
    // Called with the shared directory, the same root the page header loads heatmap.js from.
    createHeatmapJSScript(htmlLogDir)

    val _now = Calendar.getInstance().getTime()
    // Uses a 12-hour clock with an AM/PM marker, in the default locale and time zone.
    val _fmt = new SimpleDateFormat("dd-MMM-yy, hh:mm a")
    val timestamp = _fmt.format(_now)

    /*
      To generate the experiment-index:

      1. experiment id
      2. timestamp
      3. name
      4. parameter settings (required, then optional)
      5. message

     */
    val (optional, required) = params.keys.partition(_.optional)
    // The required parameter named "message" is split off so that it becomes its own column
    // instead of part of the parameter string.
    val (rq, msg) = required.partition(_.fullName != "message")
    // An empty group adds nothing, so the field never starts or ends with a space.
    val ps = Seq(mkString(params, rq), mkString(params, optional)).filter(_.nonEmpty).mkString(" ")
    // Throws if no required parameter is named "message" or if its value is not a String.
    val message = params(msg.head).asInstanceOf[String]

    // Field order matches index.js, which reads parts[0] to parts[4] as id, timestamp, name,
    // parameters and message, so no field may hold a tab or newline without shifting those
    // columns.
    val item = List(exptDir, timestamp, name, ps, message) mkString "\t"

    // One line per run is appended to the index that the manager page's index.js fetches.
    edu.melralia.cs.learnlab.utilities.IOUtils.appendLines(new File(htmlLogDir + File.separator + "experiment-index.txt"),
    false)(Seq(item))

    // The root ".." makes every asset link resolve in the shared parent directory, where
    // initHTMLDirectory placed the assets.
    val initHTML = HTMLLogger.initHTML(dir.split(File.separatorChar).last, "..", "Experiment log")
    import java.io._
    // A PrintWriter on a File truncates it, so re-initializing the same directory starts a fresh
    // page.
    val out = new PrintWriter(new File(_htmlFile))
    out.println(initHTML)
    out.close()

  }

  /**
    * Log a message
    * @param level the level to log at
    * @param msg the message
    */
  override def message[T](level: LogLevel)(msg: => T): Unit = {
    // The by-name msg is evaluated only in the matched branch and inserted unescaped, so any
    // markup in it is rendered.
    level match {
      case Info => writeHTML(s"""<span><b class="text-info">[INFO]</b> ${msg.toString}</span><br/>""")
      case Debug => writeHTML(s"""<span class="text-muted"><i>[DEBUG]</i> ${msg.toString}</span><br/>""")
      case Warning => writeHTML(s"""<span class="text-warning"><b>[WARN]</b> ${msg.toString}</span><br/>""")
      case Error => writeHTML(s"""<span class="text-danger"><b>[ERROR]</b> ${msg.toString}</span><br/>""")
    }
  }

  /**
   * Heading depth is level + 1, so section(1, "Results") writes an h2 beneath the page's single
   * h1.
   */
  override def section(level: Int, title: String): Unit = writeHTML( s"<h${level+1}>$title</h${level+1}>\n" )

  /**
   * Items [a, b] give "<ol><li>a</li>\n<li>b</li>\n </ol>"; an empty list still yields one empty
   * item.
   */
  override def list[T](items: => List[T]): Unit = writeHTML("<ol><li>" + items.mkString("</li>\n<li>") + "</li>\n </ol>")

  /**
   * Numbers tables per logger instance, so the ids run table0, table1 and so on; each id is both
   * the HTML id and the CSV file name.
   */
  private var tableCount = 0
  override def table(elements: => Table): Unit = {
    // use sorttable.js to create sortable tables

    val id = s"table$tableCount"

    tableCount += 1

    // elements is by-name, so the Table expression is evaluated here and again for the CSV below.
    val tableHTML = elements.toHTML(cls="table-log sortable", id=id) mkString "\n"
    // The scrolling column keeps wide tables from stretching the page.
    writeHTML(s"""<div class="row"><div class="col-md-8" style="overflow: auto">${tableHTML}</div></div>""")

    // create link to download the csv file
    writeHTML(s"""<a href="${id}.csv">Download csv table</a><br/>""")

    // The CSV goes into the experiment directory next to index.html, so the relative link written
    // above resolves.
    IOUtils.writeLines(new File(dir + File.separator + id + ".csv"),
      false)(Seq(elements.toCSV()))

  }

  override def heatmap(rowLabels: =>Seq[String], columnLabels: => Seq[String], elements: => Array[Array[Double]]) =
    // The by-name arguments are passed on unevaluated to the Heatmapper trait.
    plotHeatMap(rowLabels, columnLabels, elements)

  /**
    * Helper function to handle both strings and functions that produce strings
    * @param msg input string message or a function that produces a string
    */
  private def blockHTMLMessage(blockName: String, msg: => Any, className: String = "text-info") = {
    // Trims the text and turns newlines into breaks, so "a\nb\n" becomes "a<br/>b".
    val block = msg.toString.trim.replaceAll("\n", "<br/>")
    s"""<div><div class="$className"><b>$blockName</b></div><p>${block}</p></div>"""
  }

  protected def writeHTML(s: String): Unit = {
    import java.io._
    // Opening in append mode and closing on every call leaves each fragment on disk at once, so
    // the page is readable while the run is still going.
    val out = new PrintWriter(new BufferedWriter(new FileWriter(_htmlFile, true)))
    out.println(s)
    out.close()
  }

  /**
   * The series point is handed to the SeriesPlotter trait unchanged.
   */
  override def series[T](xName:String, yName:String, key: T, value: Double): Unit = plotSeries(xName, yName, key, value)

  /**
    * Optional method to finalize a log (e.g., close file handle)
    */
  override def finalizeLog() = writeHTML("</div></body></html>")

}

/**
  * Companion object for the HTML Logger class
  */
object HTMLLogger {

  /**
    * Helper method to generate the HTML header for an experiment's results page.
    * It imports the following JS and CSS documents:
    *
    * - jQuery
    * - Bootstrap
    * - d3.js
    * - Radian
    *
    * @param descriptor the title of the experiment (prefix will be "Experiment")
    * @param rootDirectory the directory to look for all the JS/CSS scripts
    * @param header the header to be placed at the top of the page
    */
  def initHTML(descriptor: String, rootDirectory: String, header: String): String = {
    // stripMargin removes everything up to each '|'; the body and container div are left open for
    // the logged fragments, and finalizeLog closes them.
    s"""
      |<!DOCTYPE html>
      |<html lang="en" ng-app="myApp">
      |  <head>
      |    <meta charset="utf-8">
      |    <meta http-equiv="X-UA-Compatible" content="IE=edge">
      |    <meta name="viewport" content="width=device-width, initial-scale=1">
      |    <title>Experiment $descriptor</title>
      |
      |    <link rel="stylesheet" href="$rootDirectory/bootstrap/css/bootstrap.min.css">
      |    <link rel="stylesheet" href="$rootDirectory/bootstrap/css/bootstrap-theme.min.css">
      |    <link rel="stylesheet" href="$rootDirectory/radian/radian.css"/>
      |
      |    <script src="$rootDirectory/jquery.min.js"></script>
      |    <script src="$rootDirectory/bootstrap/js/bootstrap.min.js"></script>
      |    <script src="$rootDirectory/radian/lib/jquery.csv.js"></script>
      |    <script src="$rootDirectory/radian/lib/escodegen.browser.js"></script>
      |    <script src="$rootDirectory/radian/lib/d3.v2.js"></script>
      |    <script src="$rootDirectory/radian/lib/angular/angular.min.js"></script>
      |    <script src="$rootDirectory/radian/radian.min.js"></script>
      |    <script src="$rootDirectory/radian/lib/hljs.js"></script>
      |    <script src="$rootDirectory/sorttable.js"></script>
      |    <script src="//d3js.org/d3.v3.js"></script>
      |    <script src="$rootDirectory/heatmap.js"></script>
      |
      |    <script>
      |      angular.module('myApp', ['radian']).
      |      controller('MyCtrl', [function()
      |      {
      |      }]);
      |    </script>
      |
      |    <!-- HTML5 shim and Respond.js for IE8 support of HTML5 elements and media queries -->
      |    <!-- WARNING: Respond.js doesn't work if you view the page via file:// -->
      |    <!--[if lt IE 9]>
      |        <script src="//oss.maxcdn.com/html5shiv/3.7.2/html5shiv.min.js"></script>
      |        <script src="//oss.maxcdn.com/respond/1.4.2/respond.min.js"></script>
      |        <![endif]-->
      |  </head>
      |  <body ng-controller="MyCtrl">
      |    <div class="container container-fluid">
      |      <div class="navbar navbar-default" role="navigation">
      |        <div class="container">
      |          <div class="navbar-header">
      |            <button type="button" class="navbar-toggle" data-toggle="collapse" data-target=".navbar-collapse">
      |              <span class="sr-only">Toggle navigation</span>
      |              <span class="icon-bar"></span>
      |              <span class="icon-bar"></span>
      |              <span class="icon-bar"></span>
      |            </button>
      |            <a class="navbar-brand" href="$rootDirectory">Experiment Manager</a>
      |          </div>
      |        </div>
      |      </div>
      |  <h1>$header</h1>
      |
      |    """.stripMargin
  }

  /**
   * Each URL can be overridden through configuration and is fetched only when its target is
   * missing from the shared directory.
   */
  val jqueryURL = LearnlabConfig.string("html.jquery.url", "https://code.jquery.com/jquery-2.1.4.min.js")
  val bootstrapZip = LearnlabConfig.string("html.bootstrap.url", "https://github.com/twbs/bootstrap/releases/download/v3.3.5/bootstrap-3.3.5-dist.zip")
  val radianZip = LearnlabConfig.string("html.radian.url", "https://openbrainsrc.github.io/Radian/downloads/radian-0.1.3.zip")
  val sortableURL = LearnlabConfig.string("html.sorttable.url", "https://www.kryogenix.org/code/browser/sorttable/sorttable.js")

  def initHTMLDirectory(htmlLogDir: String) = {
    import IOUtils._

    val indexFile = s"$htmlLogDir${File.separator}index.html"
    val indexJS = s"$htmlLogDir${File.separator}index.js"
    val bootstrapDir = s"$htmlLogDir${File.separator}bootstrap"
    val radianDir = s"$htmlLogDir${File.separator}radian"
    val jquery = s"$htmlLogDir${File.separator}jquery.min.js"
    val tableSorter = s"$htmlLogDir${File.separator}sorttable.js"

    // Created before any download so that the moves and unzips below have a destination.
    mkDir(htmlLogDir)

    // The downloaded file is taken to be named after the URL's last segment, such as
    // jquery-2.1.4.min.js, and is moved to the fixed name the header loads.
    if (!exists(jquery)) {
      wget(jqueryURL)
      val jq = jqueryURL.split("/").last
      mv(jq, jquery)
      rm(jq)
    }

    if (!exists(tableSorter)) {
      wget(sortableURL)
      val ts = sortableURL.split("/").last
      mv(ts,tableSorter)
      rm(ts)
    }

    // Relies on the archive unpacking into a folder named like the zip without ".zip", such as
    // bootstrap-3.3.5-dist, which is then renamed to "bootstrap".
    if (!exists(bootstrapDir)) {
      wget(bootstrapZip)
      val zip = bootstrapZip.split("/").last
      unzip(zip, htmlLogDir)
      rename(htmlLogDir + File.separator + zip.replaceAllLiterally(".zip", ""), bootstrapDir)
      rm(zip)
    }

    // Radian is unpacked into its own folder, then stripped of sources, tools and examples; its
    // lib/bootstrap.js is removed because the header loads Bootstrap from the bootstrap folder.
    if (!exists(radianDir)) {
      wget(radianZip)
      val zipFile = radianZip.split("/").last
      mkDir(radianDir)
      unzip(zipFile, radianDir)
      rm(zipFile)
      rm(radianDir + File.separator + "tools")
      rm(radianDir + File.separator + "src")
      rm(radianDir + File.separator + "Makefile")
      rm(radianDir + File.separator + "README.md")
      rm(radianDir + File.separator + "examples")
      rm(radianDir + File.separator + "lib" + File.separator + "bootstrap.js")
    }

    // The manager page is written only once; it uses root "." because it sits beside the assets
    // and index.js.
    if (!exists(indexFile)) {
      writeLines(new File(indexFile), false)(Seq(
        HTMLLogger.initHTML("Manager", ".", "Experiment Manager"),
        s"""    <script src="./index.js""></script>""",
        s"""<div id="experiment-container">
        <ul>
        </ul>
      </div>""" +
        "  </body>\n</html>"
      ))
    }

    // Inside this s-interpolated string $$ yields a literal $ and \\n a JS \n; the script lists
    // each nonblank index line and, when "<id>/exception" loads, restyles that entry through
    // closure(id), which binds each loop's id.
    if (!exists(indexJS)) {
      writeLines(new File(indexJS), false)(Seq(s"""
          |
          |$$(document).ready(function() {
          |    var file = "./experiment-index.txt";
          |    var closure = function(num) {
          |        return function(data) {
          |            $$("#expt" + num).addClass("bg-danger text-muted").css("font-size", "80%");
          |        }
          |    }
          |
          |    $$.get(file, function(data) {
          |        var lines = data.split("\\n");
          |
          |        var i=0;
          |        var list = $$("#experiment-container ul");
          |
          |        for(i=0;i <lines.length;i++) {
          |            if(lines[i].trim().length == 0) {
          |                continue;
          |            }
          |
          |            var parts = lines[i].split("\\t");
          |            var id = parts[0];
          |            var timestamp = parts[1];
          |            var name = parts[2];
          |            var aa = parts[3];
          |            var args = [];
          |            if(aa != undefined && aa.length >0){
          |                args = parts[3].split(" ");
          |            }
          |
          |            var message = "";
          |            if(parts.length >4) {
          |                message = parts[4];
          |            }
          |
          |            var ul = "";
          |
          |            ul = ul + "<li><b>Experiment</b>: <code>" + name + "</code></li>";
          |
          |            var paramString = "";
          |            for(j=0; j< args.length; j++) {
          |                if(j%2 == 0) {
          |                    paramString = paramString + " <code>" + args[j] + "</code>";
          |                } else {
          |                    paramString = paramString + " <span class='text-info'>" + args[j] + "</span>";
          |                }
          |            }
          |
          |            ul = ul + "<li><b>Parameters</b>: " + paramString + "</li>";
          |            ul = ul + "<li><b>Message</b>: " + message + "</li>";
          |
          |            list.append("<li><div id='expt" + id + "'> <b>Experiment </b> <a href='" + id + "'>" + id + "@" + timestamp + "</a><ul>"+  ul + "</ul></div></li>");
          |
          |            $$.get("./" + id + "/exception", closure(id), 'text');
          |
          |        }
          |    }, 'text');
          |});
        """.stripMargin ))
    }

  }

  def htmlLogDir(exptDir: String): String = {
    // Throws if exptDir has no parent component, as with a bare relative name like "exp7".
    new File(exptDir).getParentFile.getCanonicalPath
  }

}
