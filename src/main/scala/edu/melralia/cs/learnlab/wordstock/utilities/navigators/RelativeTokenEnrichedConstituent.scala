package edu.melralia.cs.learnlab.wordstock.utilities.navigators

import edu.melralia.cs.learnlab.wordstock.core.{Constituent, Span, ViewName}

/** A trait for extending constituent to support relative navigation
 *
 *  @define RTEC [[RelativeTokenEnrichedConstituent]]
 */
trait RelativeTokenEnrichedConstituent extends GenericEnrichedConstituent {

  //
  // Token operations
  //

  /** the sentence start */
  def sentenceStart: Int = {
    // The start sentence is used here and the end sentence in sentenceEnd, so a constituent
    // crossing sentences gets a window from its first sentence's start to its last sentence's end.
    val sentenceId = constituent.startSentenceId
    ann.sentences(sentenceId).span.start
  }

  /** the sentence end */
  def sentenceEnd: Int = {
    val sentenceId = constituent.endSentenceId
    ann.sentences(sentenceId).span.end
  }

  /** last token of the current constituent */
  def lastToken: Constituent = lastToken(constituent)

  /** first token of the current constituent */
  def firstToken: Constituent = new Constituent(
    ann,
    span = new Span(constituent.span.start, constituent.span.start + 1),
    viewName = constituent.viewName,
    constituentLabel = ""
  )

  /** return the previous token that matches a label predicate; the token need not be in the
   *  same sentence as the current token
   */
  @annotation.tailrec
  private def prevToken(tokenId: Int, min: Int, viewName: ViewName, labelPredicate: String => Boolean): Option[Constituent] = {
    // min is inclusive, so the token at min is still checked.
    if (tokenId < min) return None

    if (ann.tokenLabels(viewName, tokenId) exists labelPredicate)
      Some(new Constituent(ann, span = new Span(tokenId, tokenId + 1), viewName = viewName, constituentLabel = ""))
    else prevToken(tokenId - 1, min, viewName, labelPredicate)
  }

  /** return the next token that matches a label predicate; the token need not be in the same
   *  sentence as the current token
   */
  @annotation.tailrec
  private def nextToken(tokenId: Int, max: Int, viewName: ViewName, labelPredicate: String => Boolean): Option[Constituent] = {
    if (tokenId >= max) return None

    if (ann.tokenLabels(viewName, tokenId) exists labelPredicate)
      Some(new Constituent(ann, span = new Span(tokenId, tokenId + 1), viewName = viewName, constituentLabel = ""))
    else nextToken(tokenId + 1, max, viewName, labelPredicate)
  }

  //
  // Navigation: token (within sentence scope, no filtering constraints)
  //

  /** return the relative token with respect to this constituent
    *
    *  @param displacement the relative position
    */
  def relativeTokenInSentence(displacement: Int): Option[Constituent] =
    // Zero gives the head word from bestEffortHeadWord, not a token at an offset.
    if (displacement == 0) Some(bestEffortHeadWord(constituent))
    else if (displacement > 0) {
      // Span end is exclusive, so for span [3,5) displacement 1 gives token 5 and displacement 2
      // gives token 6.
      val start = constituent.span.end + displacement - 1
      if (start < sentenceEnd) Some(ann.makeDummyConstituent(start, start + 1))
      else None
    } else {
      // For span [3,5), displacement -1 gives token 2.
      val start = constituent.span.start + displacement
      if (start >= sentenceStart) Some(ann.makeDummyConstituent(start, start + 1))
      else None
    }

  /** return previous token in sentence */
  def previousTokenInSentence: Option[Constituent] = relativeTokenInSentence(-1)

  /** return next token in sentence */
  def nextTokenInSentence: Option[Constituent] = relativeTokenInSentence(1)

  /** return the previous token, as long as it is not out of sentence */
  def previousTokenInSentence(labelPredicate: String => Boolean)
                             (viewName: ViewName): Option[Constituent] = {
    // The search starts one token before the span, so the constituent's own tokens are never
    // matched.
    prevToken(constituent.span.start - 1, sentenceStart, viewName, labelPredicate)
  }

  /** return the next token, as long as it is not out of sentence */
  def nextTokenInSentence(labelPredicate: String => Boolean)
                         (viewName: ViewName): Option[Constituent] = {
    // The search starts at the exclusive span end, the first token after the constituent.
    nextToken(constituent.span.end, sentenceEnd, viewName, labelPredicate)
  }

  private def prevSpan(min: Int)
                      (labelPredicate: String => Boolean)
                      (viewName: ViewName): Option[Constituent] = {
    import edu.melralia.cs.learnlab.wordstock.utilities.Navigators._

    val cs = ann(viewName).constituents.filter { c =>
      // Only constituents wholly before this one, with no overlap, and starting at or after min
      // are kept.
      c.span.end <= constituent.span.start && c.span.start >= min && labelPredicate(c.label)
    }
    if (cs.nonEmpty) cs.rightMost else None
  }

  private def nextSpan(max: Int)
                      (labelPredicate: String => Boolean)
                      (viewName: ViewName): Option[Constituent] = {
    import edu.melralia.cs.learnlab.wordstock.utilities.Navigators._

    val cs = ann(viewName).constituents.filter { c =>
      // Only constituents wholly after this one and ending within max are kept.
      c.span.start >= constituent.span.end && c.span.end <= max&& labelPredicate(c.label)
    }
    if (cs.nonEmpty) cs.leftMost else None
  }

  def prevSpanInSentence(labelPredicate: String => Boolean)
                        (viewName: ViewName): Option[Constituent] =
    prevSpan(sentenceStart)(labelPredicate)(viewName)

  def prevSpanInText(labelPredicate: String => Boolean)
                    (viewName: ViewName): Option[Constituent] =
    // A bound of 0 lets the search run back to the start of the text.
    prevSpan(0)(labelPredicate)(viewName)

  def nextSpanInSentence(labelPredicate: String => Boolean)
              (viewName: ViewName): Option[Constituent] =
    nextSpan(sentenceEnd)(labelPredicate)(viewName)

  def nextSpanInText(labelPredicate: String => Boolean)
                    (viewName: ViewName): Option[Constituent] =
    nextSpan(ann.size)(labelPredicate)(viewName)

}
