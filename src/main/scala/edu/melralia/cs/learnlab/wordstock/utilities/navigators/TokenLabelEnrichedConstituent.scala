package edu.melralia.cs.learnlab.wordstock.utilities.navigators

import edu.melralia.cs.learnlab.wordstock.core.ViewName

/** A trait for extending constituent with the label of its last token */
trait TokenLabelEnrichedConstituent extends GenericEnrichedConstituent {

  def tokenLabel(viewName: ViewName): String = {
    val tokenId = constituent.span.end - 1
    // In its own view the constituent label is returned. In any other view, head needs the last
    // token to have a label.
    if (viewName == constituent.viewName) constituent.label
    else ann.tokenLabels(viewName, tokenId).head
  }

}
