/*
 * For each parser model, annotates a tokenized two-sentence text and checks the parse, its POS
 * tags, and a noun phrase. It then checks that the separate POS annotator and the fused parse and
 * POS views agree with these. Each model must run exactly one parse server as a child process of
 * this JVM, and that server must exit after unloadParser.
 */
package edu.melralia.cs.learnlab.wordstock.annotators

import java.lang.management.ManagementFactory

import scala.sys.process._

import edu.melralia.cs.learnlab.wordstock.WordStock._
import edu.melralia.cs.learnlab.wordstock.core._
import org.junit.Assert._
import org.junit.Test

/**
 * BLLIPAnnotator on the bllipparser stand-in under stubs/bllip, started through the annotator's own
 * parse server (python3 with PYTHONPATH=stubs/bllip:/usr/lib/python3/dist-packages).
 */
class BLLIPAnnotatorTest {
  import BLLIPAnnotator._

  /**
   * The process id is the part of the runtime name before '@'.
   */
  private val pid = ManagementFactory.getRuntimeMXBean.getName.takeWhile(_ != '@')
  /**
   * Lists the child processes of this JVM whose command line mentions bllip. lineStream_! does not
   * throw on pgrep's non-zero exit when nothing matches.
   */
  private def parseServers = Seq("pgrep", "-P", pid, "-f", "bllip").lineStream_!.toList

  @Test(timeout = 600000) def eachModelParsesAndUnloads(): Unit = {
    for (model <- Seq(genia, webTreebank, gigaword, wsj, wsjPTB3, ontonotesWSJ)) {
      val a = "AT&T bought 3 companies of Spain in May . Profits 100% up +5 ." using ViewName.StanfordSentences
      // Clears any cached views so that the parse really runs.
      Annotator.invalidateCache(a)
      a += model.parse
      val tags = (0 until 7).map(a.tokenLabels(model.posView, _).head)
      assertEquals(Vector("NNP", "VBD", "CD", "NNS", "IN", "NNP", "IN"), tags)
      val parse = a(model.parseView).asInstanceOf[ForestView]
      assertEquals(2, parse.roots.size)
      assertTrue(parse.constituents.exists(c => c.label == "NP" && c.tokenizedSurfaceString == "3 companies of Spain"))
      // The POS view is removed first, so the tags checked next come from the tagger alone.
      a -= model.posView
      a += model.pos
      assertEquals(tags, (0 until 7).map(a.tokenLabels(model.posView, _).head))
      a += model.fusedParse
      assertEquals(parse.trees, a(model.fusedParseView).asInstanceOf[ForestView].trees)
      a += model.fusedPOS
      assertEquals(tags, (0 until 7).map(a.tokenLabels(model.fusedPOSView, _).head))

      assertEquals(1, parseServers.size)
      model.unloadParser()
      var waited = 0
      // Polls up to 100 times at 100 ms intervals, about 10 seconds, for the server to exit.
      while (parseServers.nonEmpty && waited < 100) { Thread.sleep(100); waited += 1 }
      assertTrue(parseServers.isEmpty)
    }
  }
}
