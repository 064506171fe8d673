/*
 * Exercises the feature layer. Extractors built from functions are prefixed, conjoined, united and
 * composed. Cached and property extractors are checked for call counts and feature names. Lexicons
 * are counted, pruned, saved to a temp folder and loaded again.
 */
package edu.melralia.cs.learnlab.core.features

import java.io.File
import java.nio.file.Files

import org.junit.Assert._
import org.junit.Test

class FeaturesTest {
  private val word = FeatureExtractor[String]("w")(s => Map(s -> 1.0))
  private val length = FeatureExtractor[String]("len")(s => Map("n" -> s.length.toDouble))

  @Test def combinedExtractors(): Unit = {
    assertEquals(Map("w.ab" -> 1.0), word("ab"))
    assertEquals(Map("P.w.ab" -> 1.0), word.prefix("P")("ab"))
    // A conjunction joins the two names with & and multiplies the values, 1.0 × 2.0 = 2.0.
    assertEquals(Map("len.n&w.ab" -> 2.0), (word & length)("ab"))
    assertEquals(Map("w.ab" -> 1.0, "len.n" -> 2.0), (word ++ length)("ab"))
    assertEquals(Map("P.w.ab" -> 1.0, "P.len.n" -> 2.0), (word ++ length).prefix("P")("ab"))
    assertEquals(Map("first.composed&w.a" -> 1.0), word.compose[String]("first")(s => s.headOption.map(_.toString))("ab"))
    // An empty string has no head, so the composed extractor yields no features.
    assertEquals(Map(), word.compose[String]("first")(s => s.headOption.map(_.toString))(""))
    assertEquals(word("ab"), (FeatureExtractor.bias[String] & word)("ab"))
    // bias leaves a conjunction unchanged, while zero empties it.
    assertEquals(Map(), (FeatureExtractor.zero[String] & word)("ab"))

    val lexicon = new Lexicon()
    val v = (word ++ length)("abc", lexicon)
    // Extracting through a lexicon adds both feature names to it, so its size is 2.
    assertEquals(2, lexicon.size)
    assertEquals(3.0, v(lexicon("len.n").get), 0)
  }

  @Test def cachedAndPropertyExtractors(): Unit = {
    var calls = 0
    val cached = new CachedFeatureExtractor[String] {
      val identifier = "c"
      def features(s: String) = { calls += 1; Map(s -> 1.0) }
    }
    cached("a"); cached("a"); cached("b")
    // The repeated "a" is served from the cache, so only two computations run.
    assertEquals(2, calls)

    def property[T](f: String => T) = new PropertyFeatureExtractor[String, T] {
      val identifier = "p"
      def property(s: String) = f(s)
    }
    assertEquals(Map("p.len" -> 2.0), property(s => ("len", s.length))("ab"))
    // A true Boolean property becomes the feature named Y.
    assertEquals(Map("p.Y" -> 1.0), property(_.isEmpty)(""))
    assertEquals(Map(), property(s => if (s.isEmpty) Some(1.0) else None)("ab"))
    // A sequence property counts repeats, so "aba" gives a 2.0 and b 1.0.
    assertEquals(Map("p.a" -> 2.0, "p.b" -> 1.0), property(_.toSeq.map(_.toString))("aba"))
  }

  @Test def lexiconsCountPruneSaveAndLoad(): Unit = {
    val dir = Files.createTempDirectory("lexicon").toFile
    val counting = new CountingLexicon
    Seq("a", "b", "a", "c", "a", "c").foreach(counting.count)
    assertEquals(3, counting.getCount("a"))
    val pruned = counting.pruneByCount(2)
    // Only strings counted at least twice survive, so b, counted once, is dropped.
    assertEquals(Set("a", "c"), pruned.strings.toSet)
    assertEquals(None, pruned("b"))

    counting.save(new File(dir, "counts.lexicon"))
    val loaded = new CountingLexicon(new File(dir, "counts.lexicon"))
    assertEquals((2, 1), (loaded.getCount("c"), loaded.getCount("b")))
    // The reloaded lexicon keeps insertion order, so id 1 is b.
    assertEquals(Some("b"), loaded(1))

    val empty = new Lexicon()
    empty.save(new File(dir, "empty.lexicon"))
    assertEquals(0, new Lexicon(new File(dir, "empty.lexicon")).size)
  }
}
