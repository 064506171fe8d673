/*
 * Lets a raw string become an Annotation tied to a sentence splitter, given either directly or
 * picked by a sentence view name, and keeps a table of standard view names and the annotators that
 * produce them. The set of standard view names is just that table's key set, so a new map entry
 * extends both.
 */
package edu.melralia.cs.learnlab.wordstock

import annotators.StanfordAnnotator

import edu.melralia.cs.learnlab.wordstock.core._

import annotators.{Annotator, BLLIPAnnotator, IllinoisAnnotator, SentenceSplitter}

object WordStock {
  import ViewName._

  implicit class AnnotationBuilder(text : String) {
    /**
     * The id is left empty. CachingAnnotator builds its key only from raw text and tokenizer name,
     * so annotations built this way from the same text share one cache entry whenever their
     * tokenizer names match.
     */
    def using(sentenceSplitter : SentenceSplitter) : Annotation = {
      new Annotation(
        id = "",
        rawText = text,
        ssplitter = sentenceSplitter
      )
    }

    def using(viewName : ViewName) : Annotation = {
      // Precondition: only sentence views are accepted. Any other view name fails this assert,
      // when assertions are enabled, before the match runs. A sentence view other than the two
      // listed reaches the default case and throws.
      assert(viewName.name == Views.Sentence)
      viewName match {
        case StanfordSentences => using(StanfordAnnotator.sentences)
        case IllinoisSentences => using(IllinoisAnnotator.sentences)
        case _ => throw new Exception(s"Undefined tokenizer $viewName")
      }
    }
  }

  /**
   * Maps each standard view to the annotator that produces it.
   */
  val standardAnnotators: Map[ViewName, Annotator] = Map(
    StanfordBasicDependencies -> StanfordAnnotator.basicDependencies,
    StanfordCollapsedCCDependencies -> StanfordAnnotator.collapsedCCDependencies,
    StanfordCollapsedDependencies -> StanfordAnnotator.collapsedDependencies,
    StanfordUniversalDependencies -> StanfordAnnotator.universalDependencies,

    StanfordCoref -> StanfordAnnotator.coref,
    StanfordFullParse -> StanfordAnnotator.parse,
    StanfordGender -> StanfordAnnotator.gender,
    StanfordLemma -> StanfordAnnotator.lemma,
    StanfordNE -> StanfordAnnotator.ne,
    StanfordPOS -> StanfordAnnotator.pos,

    IllinoisPOS -> IllinoisAnnotator.pos,
    IllinoisChunks -> IllinoisAnnotator.chunks,
    IllinoisGazetteers -> IllinoisAnnotator.gazetteers,

    BLLIPGeniaPOS -> BLLIPAnnotator.genia.pos,
    BLLIPGeniaFusedPOS -> BLLIPAnnotator.genia.fusedPOS,
    BLLIPGeniaFullParse -> BLLIPAnnotator.genia.parse,
    BLLIPGeniaFusedFullParse -> BLLIPAnnotator.genia.fusedParse,

    BLLIPWebTreebankPOS -> BLLIPAnnotator.webTreebank.pos,
    BLLIPWebTreebankFusedPOS -> BLLIPAnnotator.webTreebank.fusedPOS,
    BLLIPWebTreebankFullParse -> BLLIPAnnotator.webTreebank.parse,
    BLLIPWebTreebankFusedFullParse -> BLLIPAnnotator.webTreebank.fusedParse,

    BLLIPGigawordPOS -> BLLIPAnnotator.gigaword.pos,
    BLLIPGigawordFusedPOS -> BLLIPAnnotator.gigaword.fusedPOS,
    BLLIPGigawordFullParse -> BLLIPAnnotator.gigaword.parse,
    BLLIPGigawordFusedFullParse -> BLLIPAnnotator.gigaword.fusedParse
  )

  /**
   * Derived from the map rather than listed separately, so it can never disagree with the
   * annotator table.
   */
  val standardViewNames: Set[ViewName] = standardAnnotators.keySet
}
