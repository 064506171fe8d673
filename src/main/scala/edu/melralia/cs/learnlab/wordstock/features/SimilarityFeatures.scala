/*
 * Builds feature extractors that compare a pair of constituents: four score word or lemma overlap
 * by Jaccard or cosine, and one fires when exactly one side holds a negation word. The overlap
 * extractors share a factory that maps each constituent to strings, requires both non-empty, and
 * emits one "value" feature.
 */
package edu.melralia.cs.learnlab.wordstock.features

import edu.melralia.cs.learnlab.wordstock.core.{Annotation, Constituent}

object SimilarityFeatures {

 val wordOverlapJaccard = overlapFeatures("word-overlap-jaccard", jaccard) {
    c => c.tokens.map(_.toLowerCase)
  }

  val wordOverlapCosine = overlapFeatures("word-overlap-cosine", cosine) {
    c => c.tokens.map(_.toLowerCase)
  }

  val lemmaOverlapJaccard = overlapFeatures("lemma-overlap-jaccard", jaccard) {
    c => {
      val t: Annotation = c.annotation
      // Takes the first lemma label at each token index from span start up to, not including, span
      // end.
      c.span.start.until(c.span.end).map(
        i => t.lemma.at(i).head.label
      )
    }
  }

  val lemmaOverlapCosine = overlapFeatures("lemma-overlap-cosine", cosine) {
    c => {
      val t: Annotation = c.annotation
      c.span.start.until(c.span.end).map(
        i => t.lemma.at(i).head.label
      )
    }
  }

  /**
   * Create a binary feature "true" that fires when exactly one of the two constituents is negated.
   */
  val negationMismatch = new ConstituentPairFeatureExtractor {
    val identifier = "negation-mismatch"
    val negativeWords = Set("not", "never", "n't", "no")

    def isNegated(c: Constituent): Boolean = {
      // Matching is exact on whole lowercased tokens, so "can't" counts only if tokenized with a
      // separate "n't".
      val tokens = c.tokens.map(_.toLowerCase).toSet
      val overlap = tokens.intersect(negativeWords)
      if(overlap.nonEmpty) true else false
    }

    override def features(first: Constituent, second: Constituent): Map[String, Double] = {
      if(isNegated(first) != isNegated(second)) Map("true" -> 1.0) else Map()
    }
  }

  private def overlapFeatures(name: String, overlapMeasure: (Seq[String], Seq[String]) => Double)(constituentProcessor: Constituent => Seq[String]) = new ConstituentPairFeatureExtractor {
    val identifier = name

    def features(
      first: Constituent,
      second: Constituent
    ): Map[String, Double] = {
      val s1 = constituentProcessor(first)
      val s2 = constituentProcessor(second)
      // An empty side would make Jaccard divide zero by zero, so these asserts throw instead.
      assert(s1.length > 0)
      assert(s2.length > 0)
      Map("value" -> overlapMeasure(s1, s2))
    }
  }

  private def jaccard(s1: Seq[String], s2: Seq[String]): Double = {
    val set1 = s1.toSet
    val set2 = s2.toSet
    // For example, {a, b} and {b, c} share 1 of 3 distinct strings, giving 0.333.
    set1.intersect(set2).size * 1.0 / set1.union(set2).size
  }

  private def cosine(s1: Seq[String], s2: Seq[String]): Double = {
    val m1 = s1.groupBy(s => s).mapValues(_.length * 1.0)
    val m2 = s2.groupBy(s => s).mapValues(_.length * 1.0)
    val m1Length = math.sqrt(m1.values.map(x => x * x).sum)
    val m2Length = math.sqrt(m2.values.map(x => x * x).sum)
    // Repeats weigh in: [a, a, b] against [a, c] gives 2 / (sqrt 5 * sqrt 2) ≈ 0.632.
    val numerator: Double = m1.map{case (key, value) => value * m2.getOrElse(key, 0.0)}.sum

    numerator / (m1Length * m2Length)
  }

}
