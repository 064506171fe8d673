/*
 * Drives the LearnLab command line end to end. Each test starts a separate JVM on the current
 * classpath and points expt.dir at a fresh temp folder, so that test's runs appear as
 * experiments/1, 2 and 3. The test then checks the printed output and the logs and model files
 * under those folders. Training data is generated as label-and-index:value lines, and each label
 * has features of its own.
 */
package edu.melralia.cs.learnlab.core

import java.io.{File, PrintWriter}
import java.nio.file.Files

import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._
import scala.io.Source

class LearnLabTest {
  private val root = Files.createTempDirectory("learnlab").toFile

  /** Runs LearnLab as its users do, in its own JVM from the project folder. */
  private def run(args: String*): String = {
    // A Scala object's class name ends in $, and stripping it gives the class whose static main
    // forwarder java can launch.
    val cmd = Seq("java", "-cp", System.getProperty("java.class.path"), s"-Dexpt.dir=$root/experiments",
      LearnLab.getClass.getName.stripSuffix("$")) ++ args
    val p = new ProcessBuilder(cmd.asJava).redirectErrorStream(true).start()
    // All output is read before waitFor, so the child never stalls on a full pipe. Because stderr
    // is merged, error messages are in the returned text too.
    val out = Source.fromInputStream(p.getInputStream).mkString
    p.waitFor()
    out
  }

  private def read(path: String) = Source.fromFile(new File(root, path)).mkString

  /** Three labels, each firing its own features, one example a line. */
  private def libLinear(name: String, lines: Int, extra: String*): String = {
    val file = new File(root, name)
    val pw = new PrintWriter(file)
    // Example i gets label L(i mod 3), two features 3c+1 and 3c+2 that only that label uses, and a
    // small feature i mod 7 + 1 shared across labels. For example, i = 4 gives "L1 4:1.0 5:0.5
    // 5:0.1".
    for (i <- 0 until lines; c = i % 3) pw.println(s"L$c ${3 * c + 1}:1.0 ${3 * c + 2}:0.5 ${i % 7 + 1}:0.1")
    extra.foreach(pw.println)
    pw.close()
    file.getPath
  }

  /**
   * Captures the first and third numbers of the "1 | Summary" row; unanchored lets it match
   * anywhere inside the whole log.
   */
  private val summary = """\| 1 \| Summary +\| (\d+) +\| \d+ +\| (\d+) .*""".r.unanchored

  @Test def commandsAndFlags(): Unit = {
    val list = run()
    assertTrue(list, list.contains("No command specified.") && list.contains("svm") && list.contains("help"))
    val flags = run("help", "svm")
    Seq("-t, --train <filename>", "-e, --test <filename>", "--train-iters", "--lambda", "--init-eta", "--mini-batch-size",
      "--init-weights", "-v, --cv", "--num-folds", "--rerun-eval").foreach(f => assertTrue(f, flags.contains(f)))
    assertTrue(run("svm", "-m", "no data").contains("Missing option --train"))
  }

  @Test def svmTrainsTestsAndRerunsTheSavedModel(): Unit = {
    val train = libLinear("train.txt", 60)
    val test = libLinear("test.txt", 30, "L9 1:1.0")
    val out = run("svm", "-m", "train and test", "-t", train, "-e", test, "--train-iters", "5", "--lambda", "0.5",
      "--init-eta", "0.5", "--mini-batch-size", "4", "--init-weights", "random")
    assertTrue(out, out.contains("completed successfully"))
    val log = read("experiments/1/log.txt")
    assertTrue(log, log.contains("Unknown label L9"))
    assertTrue(log.contains("| L1 ") && log.contains("Macro-average"))
    // The 30 generated test lines plus the unknown-label line make 31 rows, and the 30 generated
    // ones are expected to be correct.
    val summary(total, correct) = log
    assertEquals(("31", "30"), (total, correct))
    Seq("weights.gz", "feature.lexicon", "label.lexicon").foreach(f => assertTrue(new File(root, "experiments/1/model/" + f).exists))

    // Evaluates experiment 1's saved model again, so the second log shows no SGD training but must
    // give the same counts.
    run("svm", "-m", "rerun", "-t", train, "-e", test, "--rerun-eval", "1")
    val rerun = read("experiments/2/log.txt")
    assertFalse(rerun.contains("Starting SGD learner"))
    assertEquals(("31", "30"), rerun match { case summary(t, c) => (t, c) })

    // Training starts from the weights saved in experiment 1's model folder.
    run("svm", "-m", "from file", "-t", train, "-e", test, "--train-iters", "1", "--init-weights", s"file:$root/experiments/1/model")
    assertTrue(read("experiments/3/log.txt").contains("| 1 | Summary "))
  }

  @Test def crossValidationPicksLambdaBeforeTraining(): Unit = {
    val out = run("svm", "-m", "cv", "-t", libLinear("train.txt", 30), "-e", libLinear("test.txt", 9), "-v", "--num-folds", "2",
      "--train-iters", "2")
    assertTrue(out, out.contains("completed successfully"))
    val log = read("experiments/1/log.txt")
    assertTrue(log.contains("lambda:0.25.fold=1") && log.contains("Best setting: lambda:"))
    // Final training must start after cross-validation has logged its chosen lambda.
    assertTrue(log.indexOf("Best setting") < log.lastIndexOf("Starting SGD learner"))
    assertTrue(log.contains("| 1 | Summary "))
  }
}
