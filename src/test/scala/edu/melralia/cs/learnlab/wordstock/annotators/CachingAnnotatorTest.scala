/*
 * Turns the annotation cache on and shows that a second annotation of the same text takes its view
 * from the cache instead of calling the annotator. It then drops one cached view, and finally the
 * whole entry.
 */
package edu.melralia.cs.learnlab.wordstock.annotators

import java.nio.file.Files
import java.util.UUID

import edu.melralia.cs.learnlab.wordstock.TestText
import edu.melralia.cs.learnlab.wordstock.core._
import org.junit.Assert._
import org.junit.Test

class CachingAnnotatorTest {
  @Test def secondRunLoadsTheViewFromTheCache(): Unit = {
    // An existing cache.dir is kept. Otherwise a fresh temporary directory is used.
    if (System.getProperty("cache.dir") == null)
      System.setProperty("cache.dir", Files.createTempDirectory("annotations").toString)
    System.setProperty("cache.enable", "true")
    var calls = 0
    val upper = ViewName("Upper", "Test")
    // A new annotator is made on each use, while calls counts how often the function really runs.
    def annotator = Annotator(upper) { a =>
      calls += 1
      new TokenLabelView(upper, a, a.tokens.map(_.toUpperCase).zipWithIndex.map(_.swap))
    }
    // The random suffix makes the text unseen by earlier runs. The accented letter checks that
    // non-ASCII upper-casing survives the cache.
    val text = "Caf\u00e9 au lait. " + UUID.randomUUID
    val first = new Annotation("c", text, TestText.splitter)
    first += annotator
    val second = new Annotation("c", text, TestText.splitter)
    second += annotator
    assertEquals(1, calls)
    assertEquals(Vector("CAF\u00c9"), second.tokenLabels(upper, 0))

    assertEquals(Some(first), Annotator.fromCache(second))
    assertTrue(Annotator.invalidateCachedViews(second, Set(upper)))
    // After dropping Upper, only the sentence view is left in the entry.
    assertEquals(Some(Set(ViewName("Sentence", "Simple"))), Annotator.fromCache(second).map(_.viewNames))
    assertTrue(Annotator.invalidateCache(second))
    assertEquals(None, Annotator.fromCache(second))
  }
}
