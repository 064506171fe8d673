package edu.melralia.cs.learnlab.wordstock.utilities.navigators

import edu.melralia.cs.learnlab.wordstock.core.{Views, ViewName}
import edu.melralia.cs.learnlab.wordstock.ling.POSUtils.PTBEnglish

/** The trait POSEnrichedConstituent provides the POS related methods of ConstituentNavigator. */
trait POSEnrichedConstituent extends TokenLabelEnrichedConstituent {

  // ////////////////////////////////
  // POS related methods
  // ////////////////////////////////
  // TODO: These functions need to be changed to check the aligned token length of any annotation type.

  /** Get the POS string of the single token that the current Constituent represents, using the given view. */
  def pos(viewName: ViewName): String = {

    // Check that it is for the pos view
    assert(viewName.name == Views.POS)

    // The assert is the only thing pos adds on top of tokenLabel. Scala's assert can be elided at
    // compile time, and in that case any view would be read as a POS label here.
    tokenLabel(viewName)

  }

  /** Get the POS string of the single token that the current Constituent represents, using the default view. */
  def pos: String = pos(ann.posView)

  /**
    *
    * Check the POS of the constituent if it is a single token span.
    *
    * Any multi-token span is guaranteed to return false.
    *
    * @param viewName The view (POS tagging) to use
    * @param checker A method that takes a POS string and checks it (@see POSUtils)
    * @return Whether or not the POS tagging assigned to the constituent tokens is valid according to the checker
    */
  private def isPOSByView(viewName: ViewName)(checker: (String=>Boolean)) = {

    // The length check must come before pos so that a multi-token span returns false without ever
    // reaching tokenLabel. With length 3, for example, the result is false and the checker is
    // never called. A zero-length span is not caught here and still goes on to pos.
    if (constituent.length > 1) {
      // Any span longer than one token gets false, whatever the checker would say about its tags.
      false
    } else {
      // Because this goes through pos, a viewName whose name is not Views.POS fails the assert
      // instead of being checked. So every isX(viewName) overload accepts only the POS view.
      checker(pos(viewName))
    }

  }

  /** Check if the POS of the constituent is a noun, with a specific POS view. */
  def isNoun(viewName: ViewName): Boolean = isPOSByView(viewName)(PTBEnglish.isNoun)

  /** Check if the POS of the constituent is a noun, with the default POS view. */
  def isNoun: Boolean = isNoun(ann.posView)

  /** Check if the POS of the constituent is a verb, with a specific POS view. */
  def isVerb(viewName: ViewName) = isPOSByView(viewName)(PTBEnglish.isVerb)

  /** Check if the POS of the constituent is a verb, with the default POS view. */
  def isVerb: Boolean = isVerb(ann.posView)

  /** Check if the POS of the constituent is an adjective, with a specific POS view. */
  def isAdjective(viewName: ViewName) = isPOSByView(viewName)(PTBEnglish.isAdjective)

  /** Check if the POS of the constituent is an adjective, with the default POS view. */
  def isAdjective: Boolean = isAdjective(ann.posView)

  /** Check if the POS of the constituent is an adverb, with a specific POS view. */
  def isAdverb(viewName: ViewName) = isPOSByView(viewName)(PTBEnglish.isAdverb)

  /** Check if the POS of the constituent is an adverb, with the default POS view. */
  def isAdverb: Boolean = isAdverb(ann.posView)

  /** Check if the POS of the constituent is an number, with a specific POS view. */
  def isNumber(viewName: ViewName) = isPOSByView(viewName)(PTBEnglish.isNumber)

  /** Check if the POS of the constituent is an number, with the default POS view. */
  def isNumber: Boolean = isNumber(ann.posView)

  /** Check if the POS of the constituent is an determiner, with a specific POS view. */
  def isDeterminer(viewName: ViewName) = isPOSByView(viewName)(PTBEnglish.isDeterminer)

  /** Check if the POS of the constituent is an determiner, with the default POS view. */
  def isDeterminer: Boolean = isDeterminer(ann.posView)

  /** Check if the POS of the constituent is a preposition, with a specific POS view. */
  def isPreposition(viewName: ViewName) = isPOSByView(viewName)(PTBEnglish.isPreposition)

  /** Check if the POS of the constituent is a preposition, with the default POS view. */
  def isPreposition: Boolean = isPreposition(ann.posView)

  /** Check if the POS of the constituent is in an open class, with a specific POS view. */
  def isOpenClass(viewName: ViewName) = isPOSByView(viewName)(PTBEnglish.isOpenClass)

  /** Check if the POS of the constituent is in an open class, with the default POS view. */
  def isOpenClass: Boolean = isOpenClass(ann.posView)

  /** Check if the POS of the constituent is in an closed class, with a specific POS view. */
  def isClosedClass(viewName: ViewName) = isPOSByView(viewName)(PTBEnglish.isClosedClass)

  /** Check if the POS of the constituent is in an closed class, with the default POS view. */
  def isClosedClass: Boolean = isClosedClass(ann.posView)

}
