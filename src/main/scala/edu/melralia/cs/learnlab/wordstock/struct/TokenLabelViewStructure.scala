package edu.melralia.cs.learnlab.wordstock.struct

import edu.melralia.cs.learnlab.core.algebra._
import edu.melralia.cs.learnlab.core.features._
import edu.melralia.cs.learnlab.wordstock.core._

class TokenLabelViewStructure(
  tokens: TokenLabelView,
  val order: Int = 2,
  constituentFex: FeatureExtractor[Constituent],
  featureLexicon: Lexicon,
  labelLexicon: Lexicon)
  (val labelVectorGenerator: String => Vector =  (s: String) => SparseVector(labelLexicon.size, labelLexicon(s).get -> 1.0)
   )
extends ViewStructure[TokenLabelView](tokens, labelLexicon) {
  override type Kind = TokenLabelViewStructure

  /**
   * Each kind of part leads its features with its own index in a vector of size order + 1, so the
   * kinds never share a feature: 0 for emissions, 1 to order - 1 for the initial parts over the
   * first n constituents, order for transitions.
   */
  private def initLabelVectors(n: Int): Vector = SparseVector(order + 1, n -> 1.0)
  private val emissionVector = SparseVector(order + 1, 0 -> 1.0)
  private val transitionVector = SparseVector(order + 1, order -> 1.0)

  private def labelsVector(cs: Seq[Constituent]): Vector =
    cs.map(c => labelVectorGenerator(c.label)).reduceRight((a, b) => (a o b).vectorize)

  val viewParts: Seq[(Seq[Constituent], Seq[Constituent] => Vector)] = {
    val cs = observation.constituents
    val emissions = cs.map(c => (Seq(c), (s: Seq[Constituent]) =>
      (emissionVector o (labelVectorGenerator(s.head.label) o constituentFex(s.head, featureLexicon))).vectorize))
    val init =
      for (n <- 1 until order if n <= cs.size) yield {
        (cs.take(n), (s: Seq[Constituent]) => (initLabelVectors(n) o labelsVector(s)).vectorize)
      }
    val transitions = if (cs.size < order) Nil else cs.sliding(order).toList.map { segment =>
      (segment, (s: Seq[Constituent]) => (transitionVector o labelsVector(s)).vectorize)
    }
    emissions ++ init ++ transitions
  }

  /** Unlabeled (None) positions leave their token without a label. */
  override def withLabels(labels: IndexedSeq[Option[Int]]): TokenLabelViewStructure = {
    new TokenLabelViewStructure(
      new TokenLabelView(
        observation.viewName,
        observation.annotation,
        observation.constituents.zip(labels).collect { case (c, Some(l)) => (c.span.start, labelLexicon(l).get) }),
      order,
      constituentFex,
      featureLexicon,
      labelLexicon
    )(labelVectorGenerator)
  }
}
