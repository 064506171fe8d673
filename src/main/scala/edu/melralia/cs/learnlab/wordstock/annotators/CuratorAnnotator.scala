/*
 * Plugs a Curator server's tokenization and part-of-speech views into this library's sentence
 * splitter and annotator, sending every request through CuratorConverter with this instance's
 * settings.
 */
package edu.melralia.cs.learnlab.wordstock.annotators

import edu.melralia.cs.learnlab.wordstock.core._

case class CuratorAnnotator(host: String, port: Int, whitespaceTokenize: Boolean = false, forceUpdate: Boolean = false) {
  thisAnnotator =>
  /**
   * Implicit so that CuratorConverter's calls pick up the host, port and flags.
   */
  implicit val self = thisAnnotator

  val sentences = new SentenceSplitter {
    override val tokenizerName = StandardAnnotators.Illinois
    override def tokenizedSentences(text: String) =
      CuratorConverter.tokens(text)
  }

  /**
   * The Curator's part-of-speech view, which its Illinois tagger gives.
   */
  val pos = Annotator(ViewName.IllinoisPOS) { annotation =>
    CuratorConverter.tokenLabelView(annotation, "pos", ViewName.IllinoisPOS)
  }
}
