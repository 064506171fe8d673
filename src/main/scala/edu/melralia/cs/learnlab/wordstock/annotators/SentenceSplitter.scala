/*
 * Defines the contract for splitting and tokenizing sentences, whose result can also carry a
 * character span for each token.
 */
package edu.melralia.cs.learnlab.wordstock.annotators

import edu.melralia.cs.learnlab.wordstock.core.Span
import edu.melralia.cs.learnlab.wordstock.annotators.SentenceSplitter.TokensAndCharacters

trait SentenceSplitter {
  def tokenizerName: String
  def tokenizedSentences(
    text: String): IndexedSeq[IndexedSeq[String]]
  /**
   * By default no character spans are computed, so characterMapping is left as None.
   */
  def tokenizedSentencesWithCharacters(
    text: String): TokensAndCharacters = {
    TokensAndCharacters(tokenizedSentences(text))
  }
}

object SentenceSplitter {

  case class TokensAndCharacters(
    tokenizedSentences: IndexedSeq[IndexedSeq[String]],
    characterMapping: Option[IndexedSeq[IndexedSeq[Span]]] = None)

}
