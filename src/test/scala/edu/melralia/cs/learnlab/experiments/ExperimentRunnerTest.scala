/*
 * Tests the experiment system through its entry points. LoggingExperiment, SlowExperiment and
 * NapExperiment are experiments made for testing, and TestMain registers the first two. Most tests
 * start a fresh JVM with expt.dir in a temp folder and seed 7, then read its output and the files
 * under experiments/N. One test drives ExperimentManagementSystem in-process with a reporter that
 * collects messages. Another exercises IOUtils copying, resource listing and stderr suppression.
 */
package edu.melralia.cs.learnlab.experiments

import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit

import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._
import scala.concurrent.duration._
import scala.io.Source
import scala.util.Try

import edu.melralia.cs.learnlab.utilities.IOUtils

/** Logs through every kind of logger call, as experiments do. */
class LoggingExperiment extends Experiment {
  override def name = "logs"
  override def description = "Logs a table, a list, a series and a heatmap"
  /**
   * withTimer wraps the body, so the log gains the "Time for logging:" line that the logging test
   * checks.
   */
  override def run(experimentDir: String, params: ParameterSet): Unit = withTimer("logging") {
    log.section(2, "Results")
    log.list(List("first", "second"))
    val t = new edu.melralia.cs.learnlab.logging.Table("Label", "Score")
    t += ("a", "0.5")
    // The separator shows as a dashed row in the org log, but toCSV drops it because it flattens
    // away the None rows.
    t.addSeparator
    t += Seq("b", "0.75")
    log.table(t)
    (1 to 3).foreach(i => log.series("epoch", "loss", i, 1.0 / i))
    log.heatmap(Seq("r1", "r2"), Seq("c1", "c2"), Array(Array(1.0, 2.0), Array(3.0, 4.0)))
  }
}

/** Sleeps long enough for the monitor to see a kill request. */
class SlowExperiment extends Experiment {
  override def name = "slow"
  override def description = "Sleeps for 75 seconds"
  /**
   * 75 seconds gives the kill test time to create its kill file and is still less than the
   * 150-second wait in run.
   */
  override def run(experimentDir: String, params: ParameterSet): Unit = Thread.sleep(75000)
}

/** Sleeps for the given time. */
class NapExperiment(n: String, ms: Long) extends Experiment {
  override def name = n
  override def description = "Sleeps for " + ms + " ms"
  override def run(experimentDir: String, params: ParameterSet): Unit = Thread.sleep(ms)
}

object TestMain extends ExperimentEntryPoint {
  /**
   * Experiments are registered as factories rather than as instances.
   */
  def allExperiments = Seq(() => new LoggingExperiment, () => new SlowExperiment)
}

class ExperimentRunnerTest {
  private val root = Files.createTempDirectory("runs").toFile

  /** Runs an entry point as its users do, in its own JVM from the project folder. */
  private def run(main: String, args: String*)(onStart: => Unit = ()): String = {
    // The seed is fixed so that configuration.txt shows a known value, 7.
    val cmd = Seq("java", "-cp", System.getProperty("java.class.path"), s"-Dexpt.dir=$root/experiments",
      "-Dexpt.random.seed=7", main) ++ args
    val out = File.createTempFile("out", ".txt", root)
    // Output goes to a file rather than a pipe, so the child cannot stall on unread output while
    // onStart runs.
    val p = new ProcessBuilder(cmd.asJava).redirectErrorStream(true).redirectOutput(out).start()
    // onStart runs while the child is still alive, and the kill test uses it to drop a kill file.
    onStart
    // A program that does not end fails the test instead of hanging it.
    if (!p.waitFor(150, TimeUnit.SECONDS)) p.destroyForcibly()
    Source.fromFile(out).mkString
  }

  private def read(path: String) = Source.fromFile(new File(root, path)).mkString
  private val example = "edu.melralia.cs.learnlab.experiments.examples.ExampleMain"
  private val testMain = "edu.melralia.cs.learnlab.experiments.TestMain"

  @Test def helpAndInvalidCommands(): Unit = {
    assertTrue(run(example)().contains("No command specified."))
    val list = run(example, "help")()
    assertTrue(list.contains("hello") && list.contains("A very simple test experiment"))
    assertTrue(run(example, "help", "hello")().contains("-m, --message <message>"))
    assertTrue(run(example, "help", "a", "b")().contains("Invalid usage of help"))
    assertTrue(run(example, "help", "nope")().contains("Invalid command: nope"))
    assertTrue(run(example, "nope")().contains("Invalid command."))
  }

  @Test def helloCreatesNumberedRuns(): Unit = {
    val out = run(example, "hello", "-m", "first run")()
    assertTrue(out, out.contains("Launched experiment hello") && out.contains("completed successfully"))
    run(example, "hello", "-m", "second")()
    assertTrue(read("experiments/1/log.txt").contains("Hello Experiment System"))
    val conf = read("experiments/1/configuration.txt")
    // configuration.txt lists parameters after a tab, the system properties, and the experiment's
    // documentation with its usage line.
    assertTrue(conf.contains("\tmessage: first run") && conf.contains("expt.random.seed: 7"))
    assertTrue(conf, conf.contains("Documentation: \n\tA very simple test experiment\n\tUsage: hello"))
    assertTrue(new File(root, "experiments/2/index.html").exists)
    Seq("index.html", "index.js", "jquery.min.js", "sorttable.js", "bootstrap/css/bootstrap.min.css", "radian/radian.min.js")
      .foreach(f => assertTrue(f, new File(root, "experiments/" + f).exists))
    // The -1 limit keeps empty trailing fields, giving one list of tab-separated fields per run
    // line.
    val index = read("experiments/experiment-index.txt").split("\n").map(_.split("\t", -1).toSeq)
    // patch drops field 1, whose value is not pinned, leaving run number, name, an empty field and
    // the message.
    assertEquals(Seq("1", "hello", "", "first run"), index(0).patch(1, Nil, 1))
    assertEquals("2", index(1).head)
  }

  @Test def missingRequiredParameterIsReported(): Unit = {
    assertTrue(run(example, "hello")().contains("Missing option --message"))
    // A failed parse must not create a run folder.
    assertFalse(new File(root, "experiments/1").exists)
  }

  @Test def loggingWritesOrgTablesAndHtml(): Unit = {
    run(testMain, "logs", "-m", "logging")()
    val log = read("experiments/1/log.txt")
    // The org table is indented by a tab, and the index column numbers the rows 1 and 2 on either
    // side of the separator.
    assertTrue(log, log.contains("| # | Label | Score |\n\t|---+-------+-------|\n\t| 1 | a     | 0.5   |\n\t|---+-------+-------|\n\t| 2 | b     | 0.75  |"))
    assertTrue(log.contains("Time for logging:"))
    val html = read("experiments/1/index.html")
    Seq("<h3>Results</h3>", "<li>first</li>", "class=\"table-log sortable\"", "<thead>", "href=\"table1.csv\"",
      "<div id=\"heatmap0\">", "heatmapHelper(\"heatmap0\"", "<plot-data name=\"series1\"", "</html>")
      .foreach(s => assertTrue(s, html.contains(s)))
    // The CSV keeps the # column and has no separator row.
    assertEquals("#,Label,Score\n1,a,0.5\n2,b,0.75", read("experiments/1/table1.csv").trim)
    // Each heatmap row is its row name followed by its values.
    assertEquals("r1,1.0,2.0\nr2,3.0,4.0", read("experiments/1/heatmap0.csv").trim)
    // Series points are written as x,y, so 1.0 / 2 shows as 0.5.
    assertEquals("1,1.0\n2,0.5", read("experiments/1/epoch-loss.csv").trim.split("\n").take(2).mkString("\n"))
  }

  @Test def unknownNameIsReportedAndRunsOutliveEachOther(): Unit = {
    // Reports arrive from the system's own threads, so they are collected in a concurrent queue.
    val reports = new java.util.concurrent.ConcurrentLinkedQueue[String]()
    val ems = new ExperimentManagementSystem(s"$root/experiments", _ => Nil, new Reporter {
      def message(s: String): Unit = reports.add(s)
      def error(s: String): Unit = message(s)
      def error(s: String, e: Throwable): Unit = message(s)
    })
    ems += (() => new NapExperiment("nap", 3000))
    ems += (() => new NapExperiment("quick", 0))
    // nope gets no run folder, so nap becomes run 1. quick starts later and ends first, yet nap's
    // 3-second sleep must still complete.
    Seq("nope", "nap", "quick").foreach { n => ems.launch(n, Array("-m", n)); Thread.sleep(300) }
    // Try swallows a timeout, so shutdown and the assertions still run after 30 seconds.
    Try(ems.system.awaitTermination(30.seconds))
    ems.system.shutdown()
    assertTrue(reports.toString, reports.contains("Invalid experiment nope"))
    assertTrue(reports.toString, reports.contains(s"Experiment $root/experiments/1 completed successfully"))
  }

  @Test def ioUtilsCopyListAndSuppressErr(): Unit = {
    Files.write(new File(root, "a.txt").toPath, "a".getBytes)
    IOUtils.cp(s"$root/a.txt", s"$root/b.txt")
    assertEquals("a", read("b.txt"))
    // A resource folder inside a jar, and one under a path with a space
    val jar = new java.util.jar.JarOutputStream(new java.io.FileOutputStream(new File(root, "r.jar")))
    // The folder entry jarres/ comes before its file, so the jar holds the folder itself.
    jar.putNextEntry(new java.util.jar.JarEntry("jarres/"))
    jar.putNextEntry(new java.util.jar.JarEntry("jarres/x.txt")); jar.write("x".getBytes); jar.close()
    new File(root, "with space/spaceres").mkdirs()
    Files.write(new File(root, "with space/spaceres/y.txt").toPath, "y".getBytes)
    val loader = Thread.currentThread.getContextClassLoader
    // The context class loader is swapped for one that sees the jar and the folder whose path has
    // a space. The finally block restores it.
    Thread.currentThread.setContextClassLoader(new java.net.URLClassLoader(
      Array(new File(root, "r.jar").toURI.toURL, new File(root, "with space").toURI.toURL)))
    try Seq("jarres" -> "x", "spaceres" -> "y").foreach { case (dir, text) =>
      assertEquals(Seq(text), IOUtils.lsResources(dir).map(Source.fromURL(_).mkString))
    } finally Thread.currentThread.setContextClassLoader(loader)
    val err = System.err
    // The thrown exception leaves suppressErr and Try swallows it, and afterwards System.err must
    // be the original stream.
    Try(IOUtils.suppressErr(throw new RuntimeException))
    assertSame(err, System.err)
  }

  @Test def killFileStopsTheRun(): Unit = {
    val out = run(testMain, "slow", "-m", "to be killed") {
      val dir = new File(root, "experiments/1")
      // Waits for run 1's folder to appear, then creates the kill file inside it.
      while (!dir.exists) Thread.sleep(100)
      new File(dir, "kill").createNewFile()
    }
    assertTrue(out, out.contains(s"Experiment $root/experiments/1 killed"))
  }
}
