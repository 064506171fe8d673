package edu.melralia.cs.learnlab.wordstock.struct

import edu.melralia.cs.learnlab.core.algebra._
import edu.melralia.cs.learnlab.core.features._
import edu.melralia.cs.learnlab.wordstock.core._

class TokenLabelViewStructure(
  tokens: TokenLabelView,
  val order: Int = 2,
  constituentFex: FeatureExtractor[Constituent],
  labelLexicon: Lexicon)
  (val labelVectorGenerator: String => Vector =  (s: String) => SparseVector(labelLexicon.size, labelLexicon(s).get -> 1.0)
   )
extends ViewStructure[TokenLabelView](tokens, labelLexicon) {
  override type Kind = TokenLabelViewStructure

  /**
   * The size comes from the lexicon's first label, so an empty lexicon throws here. Every label's
   * vector is assumed to have this size.
   */
  private val vectorDim = labelVectorGenerator(labelLexicon.strings.head).size
  /**
   * There are order - 1 extra slots after the label dimensions. For example, vectorDim 10 and
   * order 3 give size 12, and id 1 sets index 11.
   */
  private def initLabelVectors(id: Int): Vector = SparseVector(vectorDim + order - 1, vectorDim + id -> 1.0)
  private val emissionVector = SparseVector(vectorDim + order - 1, vectorDim → 1.0)

  val viewParts: Seq[(Seq[Constituent], Seq[Constituent] => Vector)] = {
    val init =
      for (n <- 1 until order) yield {
        observation.constituents.take(n)
      }
    observation.constituents.sliding(order).map { case segment => }
    ???
  }

  override def withLabels(labels: IndexedSeq[Option[Int]]): TokenLabelViewStructure = {
    new TokenLabelViewStructure(
      new TokenLabelView(
        observation.viewName,
        observation.annotation,
        observation.constituents.map(c => (c.span.start, c.label))),
      order,
      constituentFex,
      labelLexicon
    )(labelVectorGenerator)
  }
}
