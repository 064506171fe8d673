/*
 * Wraps Illinois LBJ tools as wordstock annotators: a sentence splitter that yields PTB-style
 * tokens with character spans, plus annotators for chunks, part-of-speech tags and gazetteers. The
 * chunk and POS annotators both rebuild the annotation's tokens as linked LBJ Token objects
 * through toLBJTokens, run one shared tagger instance on each token, and turn the labels into a
 * view. The splitter works only through tokenizedSentencesWithCharacters, since plain
 * tokenizedSentences throws.
 */
package edu.melralia.cs.learnlab.wordstock.annotators

import edu.illinois.cs.cogcomp.lbj.chunk.Chunker
import edu.illinois.cs.cogcomp.lbj.pos.POSTagger
import edu.illinois.cs.cogcomp.lbjava.nlp.{SentenceSplitter => IllinoisSentenceSplitter, Word}
import edu.illinois.cs.cogcomp.lbjava.nlp.seg.Token
import edu.melralia.cs.learnlab.wordstock.core._
import edu.melralia.cs.learnlab.wordstock.ling.TextProcessors
import edu.melralia.cs.learnlab.wordstock.utilities.BIOConverter
import scala.collection.breakOut
import scala.collection.mutable.ListBuffer

object IllinoisAnnotator {

  val sentences = new SentenceSplitter {

    override def tokenizerName: String = StandardAnnotators.Illinois

    // Treats word.end as inclusive, so a word from offset 4 to 6 gives Span(4, 7) and the
    // substring text(4..7). Because inQuote is local to each call, quote alternation restarts with
    // `` at every sentence.
    def tokenizeSentence(text: String, words: edu.illinois.cs.cogcomp.lbjava.parse.LinkedVector) = {
      var inQuote = false
      (0 until words.size()).foldLeft(Seq[(String, Span)]())(
        (soFar, wordId) => {
          val word = words.get(wordId)
          val start = word.start
          val end = word.end + 1
          val span = Span(start, end)
          val token = text.substring(start, end) match {
            // Change the token if it is a quote mark
            case "\"" => {
              // Alternate between opening and closing PTB-style quotes
              if (inQuote) {
                inQuote = false
                "''"
              } else {
                inQuote = true
                "``"
              }
            }

            // Otherwise leave it alone, except to convert
            // brackets to PTB style
            case other => {
              TextProcessors.convertToPTBStyleBrackets(other)
            }
          }

          soFar :+ (token, span)
        }
      ).toList
    }

    // Always throws, so callers must use tokenizedSentencesWithCharacters, which returns spans
    // alongside tokens.
    def tokenizedSentences(text: String): IndexedSeq[IndexedSeq[String]] = {
      throw new Exception(
        "The Illinois tokenizer provides tokens. " +
        "So tokenizedSentencesWithCharacterMapping method should be used instead of the tokenizedSentences method."
      )
    }

    override def tokenizedSentencesWithCharacters(text: String) = {
      val splitter = new IllinoisSentenceSplitter(text.split("\n"))
      val toks =
        splitter
          .splitAll
          .map(
            s => {
              val words = s.wordSplit
              (s, words)
            }
          )
          .map({
            case (s, words) => tokenizeSentence(text, words)
          })
      // Splits toks into parallel token and span sequences that stay index-aligned. breakOut
      // builds the collection types that TokensAndCharacters expects directly.
      val tokens = toks.map(x => x.map(_._1)(breakOut))(breakOut)
      val spans = toks.map(x => x.map(_._2)(breakOut))(breakOut)

      SentenceSplitter.TokensAndCharacters(tokens, Some(spans))
    }
  }

  private def toLBJTokens(
    annotation: Annotation
  ): IndexedSeq[Token] = {

    val lbjTokens =
      new ListBuffer[Token]

    for (sentence <- annotation.sentences) {

      // Reset for each sentence, so each LBJ token chain links only words within one sentence, and
      // every sentence's first token has a null previous token.
      var prevToken: Token = null

      for (tokenId <- sentence.span.start until sentence.span.end) {
        val token = annotation.tokens(tokenId)

        val currentWord = new Word(token, prevToken)
        val currentToken = new Token(currentWord, prevToken, "")
        lbjTokens += currentToken

        if (prevToken != null) {
          prevToken.next = currentToken
        }

        prevToken = currentToken
      }
    }

    lbjTokens.toVector
  }

  /* CHUNKS
   *
   */
  private val chunkTagger = new Chunker()

  /**
   * Chunk labels come out in the order of the toLBJTokens vector, one label per token in each
   * sentence span, before BIOConverter builds the view.
   */
  val chunks =
    Annotator(
      ViewName.IllinoisChunks)(
      (annotation: Annotation) => {

        val lbjTokens = toLBJTokens(annotation)

        // Call the chunk tagger
        val chunkLabels =
          lbjTokens
            .map(token => chunkTagger.discreteValue(token))

        BIOConverter(
          annotation,
          chunkLabels,
          ViewName.IllinoisChunks
        )
      }
    )

  /* POS
   *
   */
  private val posTagger = new POSTagger()

  val pos =
    Annotator(
      ViewName.IllinoisPOS)(
      (annotation: Annotation) => {
        // Each label is keyed by its position in the toLBJTokens vector, so the third token across
        // the sentence spans gets index 2.
        val posLabels =
          toLBJTokens(annotation)
            .map(token => posTagger.discreteValue(token))

        new TokenLabelView(
          ViewName.IllinoisPOS,
          annotation,
          posLabels.zipWithIndex.map(p => p._2 -> p._1)
        )
      }
    )

  /* GAZETTEERS
   *
   */
  val gazetteers =
    // Delegates entirely to IllinoisConverter.gazetteers and builds no LBJ tokens.
    Annotator(
      ViewName.IllinoisGazetteers)(
      (annotation: Annotation) => {
        IllinoisConverter.gazetteers(
          annotation
        )
      }
    )

}
