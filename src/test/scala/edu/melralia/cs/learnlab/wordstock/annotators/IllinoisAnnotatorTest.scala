/*
 * Runs the Illinois sentence splitter, POS tagger, chunker and gazetteer annotators on short
 * texts. It checks tokens and character offsets, tags, chunk spans, and gazetteer matches. Caches
 * are cleared before each annotator is added, so the views are computed fresh.
 */
package edu.melralia.cs.learnlab.wordstock.annotators

import edu.melralia.cs.learnlab.wordstock.WordStock._
import edu.melralia.cs.learnlab.wordstock.core._
import org.junit.Assert._
import org.junit.Test

/** The Illinois annotators, on the stand-ins under stubs/illinois. */
class IllinoisAnnotatorTest {
  /**
   * The pairs go into a set, so order and duplicates do not matter.
   */
  private def spans(v: View) = v.constituents.map(c => c.tokenizedSurfaceString -> c.label).toSet

  @Test def sentencesKeepCharacterOffsetsAndConvertQuotesAndBrackets(): Unit = {
    val text = "Mary said \"hi (twice)\".\nThen she left."
    val a = text using ViewName.IllinoisSentences
    // Quotes and brackets become ``, '', -LRB- and -RRB-, yet each token's offsets still point
    // into the raw text.
    assertEquals(Vector(Vector("Mary", "said", "``", "hi", "-LRB-", "twice", "-RRB-", "''", "."),
      Vector("Then", "she", "left", ".")), a.tokenizedSentences)
    assertEquals(StandardAnnotators.Illinois, a.tokenizerName)
    // Token 5 is "twice". The first sentence has 9 tokens, so token 11 is the third word of the
    // second.
    assertEquals("twice", text.substring(a.characterOffset(5)._1, a.characterOffset(5)._2))
    assertEquals("left", text.substring(a.characterOffset(11)._1, a.characterOffset(11)._2))
  }

  @Test def posAndChunks(): Unit = {
    // The text already has a space before the final period, so it splits into 12 tokens.
    val a = "The old man gave him the red book in the garden ." using IllinoisAnnotator.sentences
    Annotator.invalidateCache(a)
    a += IllinoisAnnotator.pos
    assertEquals(Vector("DT", "JJ", "NN", "VBD", "PRP", "DT", "JJ", "NN", "IN", "DT", "NN", "."),
      (0 until a.size).map(a.tokenLabels(ViewName.IllinoisPOS, _).head))
    a += IllinoisAnnotator.chunks
    assertEquals(Set("The old man" -> "NP", "gave" -> "VP", "him" -> "NP", "the red book" -> "NP",
      "in" -> "PP", "the garden" -> "NP"), spans(a(ViewName.IllinoisChunks)))
  }

  @Test def gazetteersMatchListEntriesWithinSentences(): Unit = {
    val a = "John flew from New York to Paris . He met Mary at Google ." using IllinoisAnnotator.sentences
    Annotator.invalidateCache(a)
    a += IllinoisAnnotator.gazetteers
    // A multi-word city name is expected to match as one span, and each match carries its list's
    // name as its label.
    assertEquals(Set("John" -> "People.FirstNames", "New York" -> "Locations.Cities", "Paris" -> "Locations.Cities",
      "Mary" -> "People.FirstNames", "Google" -> "Organizations.Companies"), spans(a(ViewName.IllinoisGazetteers)))
  }
}
