package edu.melralia.cs.learnlab.wordstock.core

import scala.collection.mutable.{HashMap, ListBuffer}
import edu.melralia.cs.learnlab.wordstock.utilities.Tree

/**
 * This needs to be checked, if either of the following fails a runtime error will be thrown:
 *  - constituents do not form a tree structure
 *  - some constituent is unreachable in a traversal from roots
 */
class ForestView (
    viewName: ViewName,
    annotation: Annotation,
    constituents: IndexedSeq[Constituent],
    relations: IndexedSeq[Relation]) extends DAGView(viewName, annotation, constituents, relations) {

  checkForest()

  lazy val trees: IndexedSeq[Tree[String]] = roots map makeTree

  /**
   * Given a span, this finds the smallest constituent of the phrase structure tree that contains it.
   * Among equally small containers, one whose parent isn't also such a container is preferred.
   *
   * You get None if you call this on a non-phrase structure tree, or if no constituent contains the
   * span (one crossing sentences, say).
    **/
  def getParsePhrase(span: Span): Option[Constituent] =
    if (isPhraseStructureTree) {
      val ancestors: Seq[Constituent] = constituents.filter(_.contains(span))
      val minSpan: Int = if (ancestors.isEmpty) 0 else ancestors.minBy(_.length).length
      val lowestAncestors: Set[Constituent] = ancestors.filter(_.length == minSpan).toSet
      // Unary chains such as (NP (NN dog)) give several containers of the same length; only the
      // topmost one, whose parent is not among them, is kept.
      val possible: Set[Constituent] = lowestAncestors.filter(parent(_) match {
        case None => true
        case Some(parent) => !lowestAncestors.contains(parent)
      })
      // If several candidates remain, the pick follows Set iteration order.
      possible.headOption
    } else {
      None
    }
  
  def isPhraseStructureTree: Boolean = viewName.name == Views.FullParse

  def parent(c: Constituent): Option[Constituent] =
    // checkForest guarantees a non-root has exactly one incoming relation, so head is its only
    // parent.
    if (c.isRoot) None else Some(c.incomingRelations.head.source)

  override def toString(): String =
    if (isPhraseStructureTree) {
      trees.map(_.toString).mkString("\n")
    } else {
      roots.map(r => toStringHelper(r, 0)).mkString("\n")
    }

  /**
   * Renders the subgraph rooted at this node as indented lines, one per outgoing relation.
   */
  private def toStringHelper(c: Constituent, spaces: Int): String = {
    val sp = " " * spaces
    val children = c.outgoingRelations.map(r => sp + "  " + r.label + " " + toStringHelper(r.target, spaces + 2))
    (c.label + "\n" + children.mkString("\n")).trim
  }

  private def makeTree(c: Constituent): Tree[String] = {
    val label = c.label
    val children = for (child <- c.outgoingRelations) yield makeTree(child.target)
    Tree(label, children)
  }

  private def checkForest(): Unit = {
    // Walks the trees from the given roots, failing if any constituent is reached twice
    def collectDisjointTrees(roots: IndexedSeq[Constituent], forbidden: Set[Constituent]): Set[Constituent] =
      if (roots.exists(forbidden.contains)) {
        throw new RuntimeException(s"constituents of the forest view do not form trees!")
      } else {
        // Roots join the visited set before their subtrees are walked, so any constituent reached
        // again, through a cycle or a shared child, throws.
        roots.foldRight(forbidden ++ roots)((root, cs) =>
          collectDisjointTrees(root.outgoingRelations.map(_.target), cs))
      }

    val cs = collectDisjointTrees(roots, Set.empty[Constituent])
    // A constituent never reached from a root makes the sets differ.
    if (cs != constituents.toSet) {
      throw new RuntimeException(s"Could not walk constituent list from root list!")
    }
  }

  override def cloneForAnnotation(other: Annotation): View = {
    val cs = constituents.map(c => {
      (c, c.cloneForAnnotation(other))
    }).toMap
    // Relations are rebuilt through the clone map so they point at the cloned constituents.
    val rs = relations.map(r => new Relation(cs(r.source), cs(r.target), r.label))
    // The clones keep the original order, so roots and trees (and toString and equals) keep theirs.
    new ForestView(viewName, other, constituents.map(cs), rs)
  }
}

/** This object contains utilities for specific forest views like trees and dependency forests. */
object ForestView {

  val phraseStructureParentLabel = "Parent"

  /**
   * A demultiplexing constructor that returns a phrase structure view from a collection of trees.
   */
  def fromSExpressions(viewName: ViewName,
                       annotation: Annotation,
                       sentenceIdsToTrees: Map[Int, Tree[String]]): ForestView = {
    assert (viewName.name == Views.FullParse)
    val constituents = new ListBuffer[Constituent]()
    val relations = new ListBuffer[Relation]()
    for ((sentenceId, tree) <- sentenceIdsToTrees) {
      // sentenceId must index an existing sentence of the annotation.
      val sentenceStart = annotation.sentences(sentenceId).span.start
      makeParse(annotation, viewName, tree, sentenceStart, constituents, relations)
    }
    new ForestView(viewName, annotation, constituents.toVector, relations.toVector)
  }

  /**
   * A demultiplexing constructor that returns a phrase structure view from a collection of trees.
   * This version of the method assumes one tree per sentence and that the trees are in sentence order.
   *
   * Parse trees must be labeled at every internal node. Unlabeled nodes may be used for terminals,
   * though they may have a label. Some example parse trees:
   *
   * (S (NP (DT This)) (VP (VB is) (NP (DT a) (NN test))))
   * (S (NP (DT This)) (VP (VB is) (NP (DT a) (NN test).)))
   * (S (NP This) (VP is (NP a test)))
   *
   * @param annotation is the annotation that the view will point into, must already have tokens and sentences
   * @param trees is the tree structures for the sentences in the text encoding of annotation
   * @return a ForestView representing the hierarchical structure of each of the trees, in order, appended together
   */
  def fromSExpressions(viewName: ViewName,
                       annotation: Annotation,
                       trees: IndexedSeq[Tree[String]]): ForestView = {
    val sentenceIdsToTrees: Map[Int, Tree[String]] =
      // Each tree's position in the sequence becomes its sentence id.
      trees.zipWithIndex.map(_.swap).toMap
    fromSExpressions(viewName, annotation, sentenceIdsToTrees)
  }

  /** This constructs parse tree views from the sExpression format. */
  private def makeParse(annotation: Annotation,
                        viewName: ViewName,
                        tree: Tree[String],
                        sentenceStart: Int,
                        constituents: ListBuffer[Constituent],
                        relations: ListBuffer[Relation]): Unit = {
    val map = new HashMap[Tree[(String, Span)], Constituent]()
    var prevEnd = 0
    // Leaves get consecutive one-token spans counted from 0 in the order they are transformed, and
    // each internal node spans from its children's lowest start to their highest end. For (S (NP
    // This) (VP is (NP a test))): This=0-1, is=1-2, a=2-3, test=3-4, inner NP=2-4, VP=1-4, S=0-4.
    val spanLabeledTree: Tree[(String, Span)] = tree.transformBottomUp { case (label, children) =>
      val span = if (children.isEmpty) {
        val span = new Span(prevEnd, prevEnd + 1)
        prevEnd += 1
        span
      } else {
        val min = children.map(_.label._2.start).min
        val max = children.map(_.label._2.end).max
        new Span(min, max)
      }
      Tree[(String, Span)]((label, span), children)
    }
    // Post-order creates every child's constituent before its parent's, so the map lookup for each
    // child always succeeds.
    spanLabeledTree.postOrder.foreach(node => {
      val (label, span) = node.label
      // In tokens
      val c = new Constituent(annotation,
                              new Span(span.start + sentenceStart, span.end + sentenceStart),
                              viewName,
                              label)
      constituents += c
      map(node) = c
      if (!node.isLeaf) {
        node.children.foreach(child => {
          val childConstituent = map(child)
          val relation =
            new Relation(c, childConstituent, phraseStructureParentLabel)
          relations += relation
        })
      }
    })
  }

}
