package edu.melralia.cs.learnlab.wordstock.utilities.navigators

import edu.melralia.cs.learnlab.wordstock.core._

trait GenericEnrichedConstituent {

  def constituent: Constituent
  /**
   * Evaluated once while the trait initializes, so constituent must already return its value at
   * that point.
   */
  protected val ann = constituent.annotation

  protected def findADependencyView: Option[ViewName]

  protected def pathToRoot(constituent: Constituent, maxHeight: Int): IndexedSeq[Constituent]

  protected def lastToken(constituent: Constituent) = {
    // One-token span at the constituent's end: span 3 to 7 gives 6 to 7, with an empty label.
    new Constituent(this.ann, Span(constituent.span.end-1,
      constituent.span.end), constituent.viewName, "")
  }
  /** Approximate the head word from a dependency parse.  Will just return the
   *  constituent itself when it is a single word, and the last token when a
   *  dependency parse is not available.  Otherwise, it will (approximately) follow
   *  the dependency parse to the head word
   */

  protected def bestEffortHeadWord(constituent: Constituent): Constituent = {

    // the easy cases
    if(constituent.size == 1) return constituent
    if(constituent.attributes.contains("HEAD_WORD")) {
      // The cached value is a token index stored as a string by the code below.
      val headId = constituent.attributes("HEAD_WORD").toInt
      return new Constituent(this.ann, Span(headId, headId+1), constituent.viewName, "")
    }

    val head = findADependencyView match {
      // if there is no Dependency view, then approximate head as the last word
      case None => lastToken(constituent)
      case Some(viewName) => headWord(viewName, constituent)
    }

    // set the attribute so we don't have to look it up repeatedly
    val headId = head.span.start
    // Cache the head's start index; single-token constituents return earlier and never get this
    // attribute.
    constituent.attributes += ("HEAD_WORD" -> (headId + ""))

    head
  }

  /** assumes that there is a dependency parse in this view for the candidate */
  protected def headWord(viewName: ViewName, constituent: Constituent): Constituent = {
    assert(viewName.name == Views.Dependency ||
      viewName.name == Views.CollapsedCCDependency  ||
      viewName.name == Views.CollapsedDependency)

    val dep = this.ann(viewName)

    // toSet since equality and hashmap lookups work on content not identity
    // and with identity semantics, we might submit a candidate headword
    // which is a terminal to pathToRoot, instead of one
    // of its ancestors, leading to a NoSuchElementException
    val tokens = dep.constituentsInConstituent(constituent).toSet

    // The head is the element with no incoming links or links from a separate
    // constituent.  There are of course better ways of doing this (eg, the
    // Collins method), but this is probably the most appropriate when we don't know
    // the constituent label.
    val independent = tokens.filter { t =>
      // Non-root tokens must have at least one incoming relation; only the first one is checked.
      if(t.isRoot) true // ROOT is always independent
      else !tokens.contains(t.incomingRelations.head.source)
      // if the other end of the dependency isn't in the phrase
      // then it's independent (or at least we'll assume so)
    }

    // weird things happen with conjunctions.
    // just take the closest one to the root of the whole sentence.
    if(independent.isEmpty) {
      // Take the last token and hope it is a noun
      lastToken(constituent)
    } else if(independent.size==1) {
      // the dependency view's own constituent, so its relations stay reachable
      independent.head
    } else {
      independent.minBy { c =>
        // Fewest steps to the root wins, searching at most 100 levels; ties go to whichever the
        // set yields first.
        pathToRoot(c, 100).length
      }
    }
  }

  def constituentsInConstituent(viewName: ViewName) = {
    this.ann(viewName)
      .constituentsInConstituent(this.constituent).sortBy(_.span.start)
  }

}
