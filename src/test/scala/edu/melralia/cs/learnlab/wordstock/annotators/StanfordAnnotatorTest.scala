/*
 * Runs every Stanford annotator on one text and checks one sample item per view. A second
 * annotation of the same text must then get equal views from the cache. Another test checks that
 * the parse's preterminal tags match the tagger's tags. The last builds a dependency graph by hand
 * with a self-loop and expects the converter to keep only the other edge.
 */
package edu.melralia.cs.learnlab.wordstock.annotators

import edu.melralia.cs.learnlab.wordstock.WordStock._
import edu.melralia.cs.learnlab.wordstock.core._
import edu.melralia.cs.learnlab.wordstock.core.ViewName._
import edu.stanford.nlp.ling.IndexedWord
import edu.stanford.nlp.semgraph.{SemanticGraph, SemanticGraphCoreAnnotations}
import edu.stanford.nlp.trees.GrammaticalRelation
import org.junit.Assert._
import org.junit.Test

/** Every Stanford annotator on the real CoreNLP 3.5.2 models, then the same views from the cache. */
class StanfordAnnotatorTest {
  import StanfordAnnotator._

  private def spans(v: View) = v.constituents.map(c => c.tokenizedSurfaceString -> c.label).toSet
  /**
   * Each relation becomes a triple of its label, source text and target text.
   */
  private def relations(v: View) =
    v.relations.map(r => (r.label, r.source.tokenizedSurfaceString, r.target.tokenizedSurfaceString)).toSet

  @Test def everyViewThenFromTheCache(): Unit = {
    val text = "John Smith lives in Paris. He works for Google and he likes his job."
    val a = text using StanfordSentences
    // Clears the cache so that the first pass really runs each annotator.
    Annotator.invalidateCache(a)
    val annotators = Seq(StanfordPOS -> pos, StanfordLemma -> lemma, StanfordNE -> StanfordAnnotator.ne, StanfordGender -> gender,
      StanfordFullParse -> parse, StanfordBasicDependencies -> basicDependencies,
      StanfordCollapsedDependencies -> collapsedDependencies, StanfordCollapsedCCDependencies -> collapsedCCDependencies,
      StanfordUniversalDependencies -> universalDependencies, StanfordCoref -> coref)
    // The annotators are added in the order listed.
    for ((_, annotator) <- annotators) a += annotator
    for ((viewName, item) <- Seq(StanfordPOS -> ("lives", "VBZ"), StanfordLemma -> ("his", "he"),
      StanfordNE -> ("John Smith", "PERSON"), StanfordNE -> ("Paris", "LOCATION"), StanfordNE -> ("Google", "ORGANIZATION"),
      StanfordGender -> ("John", "MALE"), StanfordFullParse -> ("lives in Paris", "VP"),
      StanfordBasicDependencies -> ("nsubj", "lives", "Smith"), StanfordCollapsedDependencies -> ("prep_in", "lives", "Paris"),
      StanfordCollapsedCCDependencies -> ("conj_and", "works", "likes"), StanfordUniversalDependencies -> ("nmod", "lives", "Paris"),
      StanfordCoref -> ("Cluster", "He", "John Smith"), StanfordCoref -> ("Cluster", "his", "he"))) {
      // Spans and relations go into one Set[Any], so a single contains can check either a pair or
      // a triple. The failure message names the view and the item.
      assertTrue(s"$viewName lacks $item", (spans(a(viewName)).toSet[Any] ++ relations(a(viewName))).contains(item))
    }

    // a new annotation of the same text takes every view from the cache
    val b = text using StanfordSentences
    b += pos
    // Adding only pos must bring back the same set of views.
    assertEquals(a.viewNames, b.viewNames)
    for ((viewName, _) <- annotators) {
      assertEquals(spans(a(viewName)), spans(b(viewName)))
      assertEquals(relations(a(viewName)), relations(b(viewName)))
    }
  }

  @Test def parseRunsAfterTheTaggerItNeeds(): Unit = {
    // the parser's own tags would differ here from the tagger's
    val a = "The complex houses married and single soldiers." using StanfordSentences
    Annotator.invalidateCache(a)
    a += parse
    val tree = a(StanfordFullParse).asInstanceOf[ForestView].trees.head
    // Preterminals are the nodes with a single leaf child, and in preorder they follow token
    // order.
    val tags = tree.preOrder.filter(t => t.children.size == 1 && t.children.head.isLeaf).map(_.label).toVector
    assertEquals((0 until a.size).map(a.tokenLabels(StanfordPOS, _).head), tags)
  }

  @Test def dependencyGraphWithASelfLoop(): Unit = {
    val a = "the man who left" using StanfordSentences
    val doc = StanfordConverter.makeEmptyCoreAnnotation(a)
    val sentence = StanfordConverter.sentences(doc).head
    // Tokens 1 and 3 are "man" and "left".
    val Seq(man, left) = Seq(1, 3).map(i => new IndexedWord(StanfordConverter.tokens(sentence)(i)))
    val graph = new SemanticGraph()
    graph.addRoot(left)
    for ((gov, dep, rel) <- Seq((left, man, "nsubj"), (man, man, "ref")))
      // The second edge runs from "man" to itself.
      graph.addEdge(gov, dep, GrammaticalRelation.valueOf(rel), 1.0, false)
    sentence.set(classOf[SemanticGraphCoreAnnotations.CollapsedDependenciesAnnotation], graph)
    // Only the nsubj edge survives conversion, and the self-loop is dropped.
    assertEquals(Set(("nsubj", "left", "man")), relations(StanfordConverter.collapsedDependencies.make(a, doc)))
  }
}
