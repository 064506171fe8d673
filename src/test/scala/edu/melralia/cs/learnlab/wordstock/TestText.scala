/*
 * Shared fixture for the wordstock tests: a simple sentence splitter and a two-sentence text.
 * annotated() builds a fresh Annotation on each call, carrying token-label, span-label,
 * parse-forest, dependency-graph, coreference-cluster and generic views. Each view is placed over
 * the ten tokens the splitter produces.
 */
package edu.melralia.cs.learnlab.wordstock

import edu.melralia.cs.learnlab.wordstock.annotators.SentenceSplitter
import edu.melralia.cs.learnlab.wordstock.core._
import edu.melralia.cs.learnlab.wordstock.utilities.TreeParser

/** Made text for the wordstock tests. */
object TestText {
  /** Sentences end after . ! or ?; tokens split at whitespace and before punctuation. */
  val splitter = new SentenceSplitter {
    val tokenizerName = "Simple"
    def tokenizedSentences(text: String) =
      // Sentences break at whitespace after . ! or ?. Tokens break at whitespace or just before .
      // , ! or ?, and the empty pieces this can leave are dropped. So "dog." gives "dog" and ".".
      text.split("(?<=[.!?])\\s+").toVector.map(_.split("\\s+|(?=[.,!?])").filter(_.nonEmpty).toVector)
  }

  val text = "John saw the dog. The dog ran away."

  /** The text with a view of every kind. */
  def annotated(): Annotation = {
    val a = new Annotation("d1", text, splitter)
    // The tags are keyed by token index. The extra map gives token 0 a "case" feature.
    a += new TokenLabelView(ViewName.GoldPOS, a,
      Vector("NNP", "VBD", "DT", "NN", ".", "DT", "NN", "VBD", "RB", ".").zipWithIndex.map(_.swap),
      Vector(0 -> Map("case" -> "upper")))
    a += new SpanLabelView(ViewName.GoldNE, a, Vector(Span(0, 1) -> "PERSON"))
    a += ForestView.fromSExpressions(ViewName.GoldFullParse, a, Vector(
      TreeParser("(S (NP (NNP John)) (VP (VBD saw) (NP (DT the) (NN dog))) (. .))"),
      TreeParser("(S (NP (DT The) (NN dog)) (VP (VBD ran) (ADVP (RB away))) (. .))")))
    // One constituent per token, used as the nodes of the dependency graph. The last relation
    // carries a score of 0.5.
    val t = (0 until a.size).map(i => new Constituent(a, Span(i, i + 1), ViewName.GoldDependencies, a.tokens(i)))
    a += new DAGView(ViewName.GoldDependencies, a, t,
      Vector(new Relation(t(1), t(0), "nsubj"), new Relation(t(1), t(3), "dobj"), new Relation(t(3), t(2), "det"),
        new ScoredRelation(t(7), t(6), "nsubj", 0.5)))
    // Three mentions: token 0, tokens 2–3 and tokens 5–6. The second and third form one cluster.
    val c = Vector(Span(0, 1), Span(2, 4), Span(5, 7)).map(s => new Constituent(a, s, ViewName.GoldCoref, ""))
    a += new ClusterView(ViewName.GoldCoref, a, Vector(Vector(c(1), c(2)), Vector(c(0))))
    val gv = ViewName("Generic", "Gold")
    // One scored and one plain constituent under a custom view name, joined by a single relation.
    val g = Vector(new ScoredConstituent(a, Span(0, 1), gv, "x", 0.25), new Constituent(a, Span(5, 7), gv, "y"))
    a += new GenericView(gv, a, g, Vector(new Relation(g(0), g(1), "r")))
    a
  }
}
