/*
 * Tests the tree utilities: parsing bracketed strings and walking the result, pruning, building
 * trees with the Trees DSL and two builder imports, turning BIO tags into labelled spans, and
 * shortest derivations in a hypergraph.
 */
package edu.melralia.cs.learnlab.wordstock.utilities

import edu.melralia.cs.learnlab.wordstock.TestText
import edu.melralia.cs.learnlab.wordstock.algorithms.HyperGraph
import edu.melralia.cs.learnlab.wordstock.core._
import org.junit.Assert._
import org.junit.Test

class TreesTest {
  @Test def parsesBuildsAndWalksTrees(): Unit = {
    val t = TreeParser("(S (NP a) (VP b (NP c)))")
    assertEquals("(S (NP a) (VP b (NP c)))", t.toString)
    // preOrder lists a node before its children; postOrder lists it after them.
    assertEquals(List("S", "NP", "a", "VP", "b", "NP", "c"), t.preOrder.map(_.label).toList)
    assertEquals(List("a", "NP", "b", "c", "NP", "VP", "S"), t.postOrder.map(_.label).toList)
    assertEquals(Some("VP"), t.children.head.nextSibling.map(_.label))
    // prune drops the "b" leaf and keeps the VP with only (NP c); it returns an Option.
    assertEquals(TreeParser("(S (NP a) (VP (NP c)))"), t.prune(_.label != "b").get)

    import Trees._
    assertEquals(t, tree("(S (NP a) (VP b (NP c)))"))
    // A string head applied with ~ becomes the root over its arguments, and a nested ~ builds a
    // subtree.
    assertEquals(TreeParser("(eats (Sheep grass) Wolves)"), "eats".~("Sheep" ~ "grass", "Wolves"))
    locally {
      import TreeBuilders.StringLispBuilder._
      assertEquals(TreeParser("(a b (c d))"), finish("a" ~ "b" * ("c" ~ "d")))
    }
    locally {
      import TreeBuilders.StringGeneric._
      assertEquals(TreeParser("(a b c)"), "a" ~ ("b", "c"))
    }
  }

  @Test def bioLabelsBecomeSpans(): Unit = {
    val a = TestText.annotated()
    // One tag per token. B- opens a chunk, I- extends it, and O or a new B- closes it. B-X right
    // after I-NP closes the NP at 7 and opens X at 7, giving (5,7) and then (7,8).
    val view = BIOConverter(a, Vector("B-PER", "O", "B-NP", "I-NP", "O", "B-NP", "I-NP", "B-X", "O", "B-Y"), ViewName.GoldChunks)
    assertEquals(Vector(Span(0, 1) -> "PER", Span(2, 4) -> "NP", Span(5, 7) -> "NP", Span(7, 8) -> "X", Span(9, 10) -> "Y"),
      view.constituents.map(c => c.span -> c.label))
    // a last I- tag with no chunk open adds no span
    assertEquals(Vector(Span(0, 1) -> "X"), BIOConverter(a, Vector("B-X", "O", "I-X"), ViewName.GoldChunks).constituents.map(c => c.span -> c.label))
  }

  @Test def hyperGraphShortestPath(): Unit = {
    // Each Edge lists its source nodes, its target and its weight.
    val g = new HyperGraph[String] {
      val nodes = Set("a", "b", "c", "d")
      val edges = Set(HyperGraph.Edge(Seq("a"), "b", 1.0), HyperGraph.Edge(Seq("a"), "c", 5.0),
        HyperGraph.Edge(Seq("b"), "c", 1.0), HyperGraph.Edge(Seq("b", "c"), "d", 1.0))
    }
    // reaching d needs both b (1) and c (2 through b)
    assertEquals(Some(TreeParser("(d (b a) (c (b a)))") -> 4.0), g.shortestPath(Set("a"), "d"))
    // No edge leads to a, so it cannot be reached.
    assertEquals(None, g.shortestPath(Set("d"), "a"))
  }
}
