/*
 * Builds one annotation of two sentences with gold POS tags, chunks, named entities and a
 * dependency graph, then checks the Navigators helpers on it. These cover entity and noun lookups,
 * a chunk's POS and dependency neighbours, next and previous steps that stop at sentence ends, and
 * adding views by standard name.
 */
package edu.melralia.cs.learnlab.wordstock.utilities.navigators

import edu.melralia.cs.learnlab.wordstock.TestText
import edu.melralia.cs.learnlab.wordstock.WordStock._
import edu.melralia.cs.learnlab.wordstock.core._
import edu.melralia.cs.learnlab.wordstock.utilities.Navigators._
import org.junit.Assert._
import org.junit.Test

class NavigatorsTest {
  private def annotated() = {
    // Tokens 0–8 are The, big, dog, saw, John, the period, Mary, ran and the period, so the first
    // sentence ends at token 5.
    val a = "The big dog saw John. Mary ran." using TestText.splitter
    a += new TokenLabelView(ViewName.GoldPOS, a, Vector("DT", "JJ", "NN", "VBD", "NNP", ".", "NNP", "VBD", ".").zipWithIndex.map(_.swap))
    a += new SpanLabelView(ViewName.GoldChunks, a, Vector(Span(0, 3) -> "NP", Span(3, 4) -> "VP", Span(4, 5) -> "NP", Span(6, 7) -> "NP", Span(7, 8) -> "VP"))
    a += new SpanLabelView(ViewName.GoldNE, a, Vector(Span(4, 5) -> "PERSON", Span(6, 7) -> "PERSON"))
    // Each token gets its own constituent in the dependency view, labelled with the token's text.
    // The relations below point from head to dependent.
    val t = (0 until a.size).map(i => new Constituent(a, Span(i, i + 1), ViewName.GoldDependencies, a.tokens(i)))
    a += new DAGView(ViewName.GoldDependencies, a, t, Vector(new Relation(t(2), t(0), "det"), new Relation(t(2), t(1), "amod"),
      new Relation(t(3), t(2), "nsubj"), new Relation(t(3), t(4), "dobj"), new Relation(t(7), t(6), "nsubj")))
    a
  }

  @Test def navigatesAnnotationsAndConstituents(): Unit = {
    val a = annotated()
    assertEquals(Vector("John", "Mary"), a.persons.map(_.rawText))
    assertEquals(Vector("dog", "John", "Mary"), a.nouns.map(_.rawText))
    val Seq(np, vp, john, _*) = a.chunk.constituents
    // The chunk The big dog takes "NN" from dog, whose governor is saw at (3,4) and whose
    // dependents are det and amod.
    assertEquals("NN", np.pos)
    assertEquals(Some(Span(3, 4)), np.governor.map(_.span))
    assertEquals(Vector("det", "amod"), np.dependents.map(_.label))
    assertEquals(Some(Span(2, 3)), vp.previousNoun.map(_.span))
    assertTrue(john.isPerson)
    // after keeps the chunks that start after np, which here are those at 3, 4, 6 and 7.
    assertEquals(Vector(3, 4, 6, 7), a.chunk.constituents.after(np).map(_.span.start))
    // An annotation without a dependency view gives no dependents.
    assertEquals(Vector(), ("John ran." using TestText.splitter).makeDummyConstituent(0, 1).dependents)
  }

  @Test def headWordKeepsItsDependencyPath(): Unit = {
    val np = annotated().chunk.constituents.head
    // The NP's head word is dog, and its path to the root climbs through nsubj to saw.
    assertEquals(Vector("dog", "saw"), np.headWord.pathToRoot().map(_.label))
  }

  @Test def nextAndPreviousStayInTheSentence(): Unit = {
    val a = annotated()
    val chunks = a.chunk.constituents
    assertEquals(Some(chunks(1)), chunks(0).nextChunkInSentence(ViewName.GoldChunks))
    // John is the last chunk of the first sentence, so nothing comes two chunks after it within
    // that sentence.
    assertEquals(None, chunks(2).twoAfterChunkInSentence(ViewName.GoldChunks))
    val period = a.makeDummyConstituent(5, 6)
    // The period at (5,6) ends the first sentence, so it has no next token, and its previous token
    // is John.
    assertEquals(None, period.nextTokenInSentence)
    assertEquals(Some(Span(4, 5)), period.previousTokenInSentence.map(_.span))
  }

  @Test def annotatesByStandardViewName(): Unit = {
    val a = "John saw the dog." using ViewName.StanfordSentences
    a += ViewName.StanfordPOS
    assertEquals(Vector("NNP", "VBD", "DT", "NN", "."), (0 until a.size).map(a.tokenLabels(ViewName.StanfordPOS, _).head))
    assertTrue(standardViewNames.contains(ViewName.BLLIPGigawordFullParse))
    // A view name with no standard annotator throws, and the message names it as "None:None".
    try { a += ViewName("None", "None"); fail() } catch { case e: Exception => assertTrue(e.getMessage.contains("None:None")) }
  }
}
