/*
 * Starts a remote annotator server on a free port and computes chunks locally. It then asks the
 * server for the same view through AnnotatorClient, and the returned view must equal the local one
 * and belong to the client's annotation.
 */
package edu.melralia.cs.learnlab.wordstock.annotators

import java.net.ServerSocket

import edu.melralia.cs.learnlab.wordstock.WordStock._
import edu.melralia.cs.learnlab.wordstock.annotators.RemoteAnnotator._
import edu.melralia.cs.learnlab.wordstock.core._
import org.junit.Assert._
import org.junit.Test

/** AnnotatorClient against the serving end under stubs/remote. */
class RemoteAnnotatorTest {
  @Test def clientGivesTheLocalAnnotatorsView(): Unit = {
    val port = { val s = new ServerSocket(0); try s.getLocalPort finally s.close() }
    val server = RemoteAnnotatorServer.start("localhost", port)
    try {
      val text = "Ships from Spain reached London in May."
      val local = text using ViewName.IllinoisSentences
      Annotator.invalidateCache(local)
      local += IllinoisAnnotator.chunks
      // Cleared again, so the local run's cached views are not left behind for the client's
      // annotation of the same text.
      Annotator.invalidateCache(local)

      val a = text using ViewName.IllinoisSentences
      val view = new AnnotatorClient(RemoteAnnotatorSpec("localhost", port), ViewName.IllinoisChunks)(a)
      assertSame(a, view.annotation)
      assertEquals(local(ViewName.IllinoisChunks), view)
    } finally server.stop(0)
  }
}
