package edu.melralia.cs.learnlab.wordstock.core

import edu.melralia.cs.learnlab.wordstock.TestText
import org.junit.Assert._
import org.junit.Test

class AnnotationTest {
  @Test def buildsTokensSentencesAndOffsets(): Unit = {
    val a = new Annotation("d1", "John saw the dog.  It ran.", TestText.splitter)
    assertEquals(Vector("John", "saw", "the", "dog", ".", "It", "ran", "."), a.tokens)
    assertEquals(Vector(Span(0, 5), Span(5, 8)), a.sentences.map(_.span))
    assertEquals(Seq((13, 16), (16, 17), (19, 21)), Seq(3, 4, 5).map(a.characterOffset))
    assertEquals(a, Annotation("d1", a.rawText, a.tokenizedSentences, "Simple"))
  }

  @Test def readsViewsOfEveryKind(): Unit = {
    val a = TestText.annotated()
    assertEquals(Vector("NN"), a.tokenLabels(ViewName.GoldPOS, 3))
    assertEquals(ViewName.GoldPOS, a.posView)
    val parse = a.parse.asInstanceOf[ForestView]
    assertEquals(Set("the", "DT", "dog", "NN", "NP"), parse.constituentsInSpan(Span(2, 4)).map(_.label).toSet)
    assertEquals(Some(Span(2, 4)), parse.getParsePhrase(Span(3, 4)).flatMap(parse.parent).map(_.span))
    assertEquals(None, parse.getParsePhrase(Span(3, 6)))
    assertEquals(Vector(1, 4, 5, 7, 8, 9), a.dep.asInstanceOf[DAGView].roots.map(_.span.start))
    val coref = a.coref.asInstanceOf[ClusterView]
    assertEquals(Some(Span(2, 4)), coref.canonicalMember(a.makeDummyConstituent(5, 7)).map(_.span))
  }

  @Test def copiesViewsIntoAnotherAnnotation(): Unit = {
    val a = TestText.annotated()
    val cs = Vector(new Constituent(a, Span(2, 4), ViewName.GoldEvents, "E"))
    // a view that supplies its constituents itself, as the event reader does
    a += new SpanLabelView(ViewName.GoldEvents, a, Vector.empty) { override val constituents = cs }
    val b = new Annotation("d1", TestText.text, TestText.splitter)
    b ++= a
    assertEquals(a.viewNames, b.viewNames)
    for (v <- a.viewNames) assertEquals(v.toString, a(v), b(v))
    assertEquals(Vector("E"), b(ViewName.GoldEvents).constituents.map(_.label))
  }

  @Test def constituentsAndViewsCompareByValue(): Unit = {
    val a = TestText.annotated()
    val c1 = new Constituent(a, Span(0, 2), ViewName.GoldChunks, "NP")
    val c2 = new Constituent(a, Span(0, 2), ViewName.GoldChunks, "NP")
    assertEquals(c1, c2)
    assertEquals(c1.hashCode, c2.hashCode)
    assertNotEquals(c1, new Constituent(a, Span(0, 2), ViewName.GoldChunks, "VP"))
    assertEquals(new SpanLabelView(ViewName.GoldChunks, a, Vector(Span(0, 2) -> "NP")),
      new SpanLabelView(ViewName.GoldChunks, a, Vector(Span(0, 2) -> "NP")))
  }

  @Test def constituentEndingASentenceStaysInIt(): Unit = {
    val a = TestText.annotated()
    val period = a.makeDummyConstituent(4, 5)
    assertEquals(0, period.endSentenceId)
    assertEquals(1, a.makeDummyConstituent(4, 6).endSentenceId)
  }
}
