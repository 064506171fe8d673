/*
 * Exposes head-word lookup for the wrapped constituent, either best-effort with caching or from a
 * given dependency view.
 */
package edu.melralia.cs.learnlab.wordstock.utilities.navigators

import edu.melralia.cs.learnlab.wordstock.core._

/** Adds head word lookup to a constituent. */
trait HeadEnrichedConstituent extends GenericEnrichedConstituent {

  def headWord: Constituent =
    bestEffortHeadWord(this.constituent)

  /**
   * Ignores and never sets the cached HEAD_WORD attribute.
   */
  @inline def headWord(viewName: ViewName): Constituent =
    headWord(viewName, this.constituent)
}
