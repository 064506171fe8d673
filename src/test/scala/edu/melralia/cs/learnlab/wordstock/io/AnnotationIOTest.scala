package edu.melralia.cs.learnlab.wordstock.io

import java.io.ByteArrayInputStream
import java.util.zip.GZIPInputStream

import edu.melralia.cs.learnlab.wordstock.TestText
import edu.melralia.cs.learnlab.wordstock.annotators.SentenceSplitter
import edu.melralia.cs.learnlab.wordstock.annotators.SentenceSplitter.TokensAndCharacters
import edu.melralia.cs.learnlab.wordstock.core._
import edu.melralia.cs.learnlab.wordstock.io.AnnotationIO._
import org.junit.Assert._
import org.junit.Test

import scala.io.Source

class AnnotationIOTest {
  @Test def jsonAndBytesRoundTripsKeepEveryView(): Unit = {
    val a = TestText.annotated()
    for (b <- Seq(a.toJson.toAnnotation, a.toBytes.toAnnotation)) {
      assertEquals(a.viewNames, b.viewNames)
      for (v <- a.viewNames) assertEquals(v.toString, a(v), b(v))
      assertEquals(a, b)
    }
  }

  @Test def tokenizerOffsetsAndNonAsciiTextSurvive(): Unit = {
    // the tokenizer's own offsets, across a no-break space that recomputed offsets cannot pass
    val text = "Caf\u00e9 staff in the U.S.\u00a0Army."
    val splitter = new SentenceSplitter {
      val tokenizerName = "Offsets"
      def tokenizedSentences(text: String) = Vector(Vector("Caf\u00e9", "staff", "in", "the", "U.S.", "Army", "."))
      override def tokenizedSentencesWithCharacters(text: String) = TokensAndCharacters(tokenizedSentences(text),
        Some(Vector(Vector(Span(0, 4), Span(5, 10), Span(11, 13), Span(14, 17), Span(18, 22), Span(23, 27), Span(27, 28)))))
    }
    val a = new Annotation("u", text, splitter)
    val b = a.toBytes.toAnnotation
    assertEquals(a, b)
    assertEquals((23, 27), b.characterOffset(5))
    val json = Source.fromInputStream(new GZIPInputStream(new ByteArrayInputStream(a.toBytes)), "UTF-8").mkString
    assertTrue(json.contains("Caf\u00e9"))
  }
}
