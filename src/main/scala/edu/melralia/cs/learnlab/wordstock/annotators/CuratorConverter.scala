/*
 * Sends text to a Curator server over Thrift and turns the returned record into token lists
 * grouped by sentence, or a per-token label map. Each fetch opens a new framed binary connection
 * to the implicit annotator's host and port, asks for one view and closes it. In whitespace mode
 * the text goes as pre-split sentences; otherwise it goes as one raw string.
 */
package edu.melralia.cs.learnlab.wordstock.annotators

import edu.illinois.cs.cogcomp.thrift.curator.Curator
import edu.illinois.cs.cogcomp.thrift.curator.Record
import org.apache.thrift.protocol.TBinaryProtocol
import org.apache.thrift.transport._

import edu.melralia.cs.learnlab.wordstock.core._
import scala.collection.JavaConversions._

private[annotators] object CuratorConverter {
  private def fetch(text: IndexedSeq[String], viewName: String)(implicit curatorAnnotator: CuratorAnnotator): Record = {
    // Reuse-address lets rapid reconnects bind even while earlier sockets linger.
    val socket = new TSocket(curatorAnnotator.host, curatorAnnotator.port)
    socket.getSocket.setReuseAddress(true)

    val transport = new TFramedTransport(socket)
    val protocol  = new TBinaryProtocol(transport)
    transport.open()

    val client = new Curator.Client(protocol)

    val record =
      if (curatorAnnotator.whitespaceTokenize) {
        client.wsprovide(viewName, text, curatorAnnotator.forceUpdate)
      } else {
        // Only the first string is sent; both callers pass the whole raw text as that single
        // element.
        client.provide(viewName, text.head, curatorAnnotator.forceUpdate)
      }

    transport.close()

    record
  }

  private def fetch(annotation: Annotation, viewName: String)(implicit ca: CuratorAnnotator): Record = {
    val text =
      if (ca.whitespaceTokenize) {
        annotation.tokenizedSentences
          .map(_ mkString " ")
      } else {
        Vector(annotation.rawText)
      }

    fetch(text, viewName)
  }

  def tokens(text: String)(implicit ca: CuratorAnnotator): IndexedSeq[IndexedSeq[String]] = {
    val record = fetch(Vector(text), viewName = "tokens")

    // should always be true
    assert(record.getRawText == text)

    // Map every character offset inside a sentence to that sentence's start offset
    val charToSentenceStart: Map[Int, Int] =
      // For sentence spans [0,5) and [6,9), offsets 0–4 map to 0 and 6–8 map to 6.
      record.getLabelViews.get("sentences").getLabels
        .map(span => span.getStart -> span.getEnding)
        .flatMap { case (start, end) => start until end map (_ -> start) }
        .toMap

    // Collect tokens, grouped by sentence
    val tokens =
      record.getLabelViews.get("tokens").getLabels.view.map { span =>
        val start = span.getStart
        val end = span.getEnding
        val token = text.substring(start, end)
        // Map apply throws if a token starts outside every sentence span.
        val sentenceStart = charToSentenceStart(start)
        sentenceStart -> token
      }

    // groupBy yields no order, so groups are sorted by sentence start; tokens within a group keep
    // the server's order.
    tokens
      .groupBy { case (sentenceStart, _) => sentenceStart }
      .toVector
      .sortBy { case (sentenceStart, _) => sentenceStart }
      .map { case (_, pairs) => pairs.map(_._2).toVector }
  }

  def tokenLabelView(annotation: Annotation, curatorName: String, viewName: ViewName)(implicit ca: CuratorAnnotator): TokenLabelView = {
    val record = fetch(annotation, curatorName)

    val labeling = record.getLabelViews.get(curatorName)

    // Each token's id by the character offset where it starts in the text sent: the raw text, or the
    // sentences of space-joined tokens, which the server joins with newlines
    val tokenAt: Map[Int, Int] =
      if (ca.whitespaceTokenize) annotation.tokens.scanLeft(0)(_ + _.length + 1).zipWithIndex.toMap
      else (0 until annotation.size).map(i => annotation.characterOffset(i)._1 -> i).toMap

    val labels = labeling.getLabels.flatMap { span =>
      // Labels whose span does not begin at a token start are dropped; with duplicate starts,
      // toMap keeps the later label.
      tokenAt.get(span.getStart).map(_ -> span.getLabel)
    }

    new TokenLabelView(viewName, annotation, labels.toMap)
  }
}
