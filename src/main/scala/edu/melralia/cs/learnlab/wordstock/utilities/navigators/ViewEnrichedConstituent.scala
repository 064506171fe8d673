package edu.melralia.cs.learnlab.wordstock.utilities.navigators

import edu.melralia.cs.learnlab.wordstock.core._
import edu.melralia.cs.learnlab.wordstock.utilities.Navigators._

import scala.annotation.tailrec

trait ViewEnrichedConstituent extends GenericEnrichedConstituent {

    /** Returns a constituent that corresponds to this one in the given view.
      *
      * If the view is a dependency parse, returns the
      * constituent whose span is this constituent's head word.
      *
      * If the view is the full parse, returns its parse phrase for this span.
      *
      * Otherwise returns a constituent of `viewName` with the same span,
      * else the longest constituent of `viewName` inside this one,
      * preferring those that have the same head.
      */
    def inView(viewName: ViewName): Option[Constituent] = {
        val view = ann(viewName)
        if (constituent.viewName == viewName) {
            Some(constituent)
        } else if (viewName.isDependencyView) {
            val hw = headWord(viewName, constituent)
            val deps = ann(viewName).constituents.filter(_.span == hw.span)
            deps.headOption
        }
        else if (viewName.name == Views.FullParse) {
            // The full-parse view must be a ForestView, or this cast throws.
            view.asInstanceOf[ForestView].getParsePhrase(constituent.span)
        } else {
            val sameSpan = view.constituents.filter(c => c.span == constituent.span)
            if (sameSpan.nonEmpty) {
                Some(sameSpan.head)
            } else {
                val inside = view.constituents.filter(c => constituent.contains(c))
                if (inside.nonEmpty) {
                    val myHeadSpan = bestEffortHeadWord(constituent).span
                    val sameHead = inside.map(c => c -> bestEffortHeadWord(c)).
                        filter(_._2.span == myHeadSpan).map(_._1)
                    // Constituents sharing this head win over longer ones that do not.
                    if (sameHead.nonEmpty) return sameHead.longest
                    inside.longest
                } else {
                    None
                }
            }
        }
    }

    /** Returns the first label in the given view, if possible.
      *
      * See [[allLabelsInView]] for which constituents are used.
      */
    def labelInView(viewName: ViewName): Option[String] = {
        allLabelsInView(viewName).headOption
    }

    /** Returns all labels in the given view, if possible.
      *
      * Labels come from constituents that match the constituent's
      * span exactly.
      *
      * If the span is not covered exactly, then if it's a [[Views.NamedEntity]]
      * or a [[Views.Gazetteers]] view, then labels from containing spans
      * are returned; otherwise no labels are returned.
      */
    def allLabelsInView(viewName: ViewName): IndexedSeq[String] = {
        val cs = ann(viewName).constituents
        val sameSpan = cs.filter(c => c.span == constituent.span)
        if (sameSpan.nonEmpty) {
            return sameSpan.map(_.label)
        }
        if (viewName.name == Views.NamedEntity || viewName.name == Views.Gazetteers) {
            // This returns the labels of every enclosing constituent, in view order.
            val containingSpans = cs.filter(c => c.contains(constituent))
            if (containingSpans.nonEmpty) {
                return containingSpans.map(_.label)
            } else {
                return Vector()
            }
        }
        Vector()
    }

    /** Gets sibling nodes in the given view. A sibling is another target of a node
      * that points to this node.
      */
    def siblings(viewName: ViewName): IndexedSeq[Constituent] = {
        val converted = inView(viewName)
        converted match {
            case Some(c) =>
                // A node with several parents in common with c appears once for each.
                c.incomingRelations.map( r => r.source )
                    .flatMap( x => x.outgoingRelations.map( r => r.target ) )
                    .filter( x => x != c )
            case None => Vector.empty
        }
    }

    /** Gets the path from the given constituent to the root.
      */
    val maxPathLength = 100
    val maxHeight = 100
    protected def pathToRoot(constituent: Constituent, maxHeight: Int): IndexedSeq[Constituent] = {
        // The head of a path is the leaf, and the last element in a path is the root
        @tailrec def helper(c: Constituent, soFar: List[Constituent], height: Int): List[Constituent] = {
            // The height cap ends a path early on deep or cyclic chains, giving at most maxHeight
            // + 2 nodes, with a last node that may not be a root.
            if (height > maxHeight) return c :: soFar
            if (c.isRoot) return c :: soFar
            // A non-root node must have an incoming relation, and only the first one is followed.
            helper(c.incomingRelations.head.source, c :: soFar, height + 1)
        }
        // The helper prepends each node, so the raw list runs root to leaf; reversing puts the
        // leaf first and the root last.
        helper(constituent, List.empty, 0).reverse.toVector
    }

    def pathToRoot(maxHeight: Int = maxPathLength): IndexedSeq[Constituent] = {
        pathToRoot(constituent, maxHeight)
    }

    /** Gets the paths to the common ancestor of this constituent and the given one.
      */
    def pathsToCommonAncestor(other: Constituent, maxHeight: Int = this.maxHeight):
            Option[(IndexedSeq[Constituent], IndexedSeq[Constituent])] = {
        // Paths are compared by node identity, so both constituents must be in the same view.
        assert(constituent.viewName == other.viewName)
        val path1 = pathToRoot(maxHeight)
        val path2 = pathToRoot(other, maxHeight)
        val set2 = path2.toSet
        // Because path1 runs from leaf to root, the first node also on path2 is the lowest common
        // ancestor.
        val index = path1.indexWhere(x => set2.contains(x))
        if (index < 0) return None // they have different roots
        val (p1, pathCommon) = path1.splitAt(index)
        val ancestor = pathCommon.head
        val index2 = path2.indexWhere(x => x == ancestor)
        val (p2, _) = path2.splitAt(index2)
        // Both paths end with the ancestor. If this constituent is itself the ancestor, the first
        // path is just that one node.
        Some(p1 :+ ancestor, p2 :+ ancestor)
    }

    /** Gets the top node of paths to the common ancestor of this constituent and the given one.
      */
    def commonAncestor(other: Constituent, maxHeight: Int = this.maxHeight):
            Option[Constituent] = {
        // The last node of either path is the ancestor.
        pathsToCommonAncestor(other, maxHeight).map { case (l1, _) => l1.last }
    }

}
