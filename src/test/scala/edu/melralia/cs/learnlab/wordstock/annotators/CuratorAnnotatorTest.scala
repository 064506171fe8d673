/*
 * Runs CuratorAnnotator against a Curator server started in this JVM. The companion object holds
 * the port and a server shared by every test. One test takes sentences and tags from the server,
 * and the other sends sentences tokenized locally and checks the returned tags.
 */
package edu.melralia.cs.learnlab.wordstock.annotators

import java.net.ServerSocket

import edu.illinois.cs.cogcomp.thrift.curator.CuratorServer
import edu.melralia.cs.learnlab.wordstock.WordStock._
import edu.melralia.cs.learnlab.wordstock.core._
import org.junit.Assert._
import org.junit.Test

object CuratorAnnotatorTest {
  /**
   * Binding port 0 yields a free port. The socket is closed so the server can bind that port
   * itself.
   */
  val port = { val s = new ServerSocket(0); try s.getLocalPort finally s.close() }
  /**
   * Lazy, so the server starts once, on first use. The daemon thread does not hold the JVM open,
   * and the loop waits in 50 ms steps until the server is serving.
   */
  lazy val server = {
    val s = CuratorServer.server("localhost", port)
    val t = new Thread(() => s.serve())
    t.setDaemon(true)
    t.start()
    while (!s.isServing) Thread.sleep(50)
    s
  }
}

/** CuratorAnnotator against the Curator stand-in server under stubs/curator. */
class CuratorAnnotatorTest {
  import CuratorAnnotatorTest._
  // Touching server here starts it before any test method runs.
  server

  /**
   * Takes the first IllinoisPOS label of each token, in token order.
   */
  private def tags(a: Annotation) = (0 until a.size).map(a.tokenLabels(ViewName.IllinoisPOS, _).head)

  @Test def sentencesAndPos(): Unit = {
    val curator = CuratorAnnotator("localhost", port)
    val a = "Curators keep old maps. The museum opened in 1990." using curator.sentences
    assertEquals(Vector(Vector("Curators", "keep", "old", "maps", "."),
      Vector("The", "museum", "opened", "in", "1990", ".")), a.tokenizedSentences)
    // Clears the cache so that the tags really come from the server.
    Annotator.invalidateCache(a)
    a += curator.pos
    assertEquals(Vector("NNS", "VBP", "JJ", "NNS", ".", "DT", "NN", "VBD", "IN", "CD", "."), tags(a))
  }

  @Test def posOfWhitespaceTokenizedSentences(): Unit = {
    val curator = CuratorAnnotator("localhost", port, whitespaceTokenize = true)
    // The tokens come from IllinoisAnnotator.sentences, and one tag is expected per token.
    val a = "The dogs ate the food. They slept well." using IllinoisAnnotator.sentences
    Annotator.invalidateCache(a)
    a += curator.pos
    assertEquals(Vector("DT", "NNS", "VBD", "DT", "NN", ".", "PRP", "VBD", "RB", "."), tags(a))
  }
}
