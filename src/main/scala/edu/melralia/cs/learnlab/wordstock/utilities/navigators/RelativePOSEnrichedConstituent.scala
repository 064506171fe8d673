package edu.melralia.cs.learnlab.wordstock.utilities.navigators
import edu.melralia.cs.learnlab.wordstock.ling.POSUtils
import edu.melralia.cs.learnlab.wordstock.core.{Constituent,ViewName}

/** Provides methods for search for tokens that are next to or before this Constituent,
 *  also including POS-based search.
 *  It adds accessors that search by POS type.
 */
trait RelativePOSEnrichedConstituent extends RelativeTokenEnrichedConstituent {
  // Methods related to the POS tags of tokens before/after a constituent
  /** Find the next previous constituent with a noun POS tag, such as NN, NNP, NNS.
   *  @param viewName the name of the POS view
   */
  def previousNoun(viewName:ViewName) = {
    // The tag test is passed in as a predicate, so one search routine serves every POS class; only
    // the test from POSUtils.PTBEnglish differs between these methods.
    previousTokenInSentence((tag:String)=>POSUtils.PTBEnglish.isNoun(tag))(viewName)
  }
  /** Find the next previous constituent with a noun POS tag 
   *  according to the default POS ViewName.
   */
  def previousNoun: Option[Constituent] = previousNoun(ann.posView)

  // Verbs
  /** Find the next previous constituent with a verb POS tag, such as VB, VBN, VBD. */
  def previousVerb(viewName: ViewName) = {
    previousTokenInSentence((tag:String)=>POSUtils.PTBEnglish.isVerb(tag))(viewName)
  }
  /** Find the next previous constituent with a verb POS tag 
   *  according to the default POS ViewName.
   */
  def previousVerb: Option[Constituent] = previousVerb(ann.posView)

  // Adjectives
  /** Find the next previous constituent with an adjective POS tag, such as JJ, JJR, JJS.
   */
  def previousAdjective(viewName:ViewName) = {
    previousTokenInSentence((tag:String)=>POSUtils.PTBEnglish.isAdjective(tag))(viewName)
  }
  /** Find the next previous constituent with an adjective POS tag
   *  according to default ViewName settings.
   */
  def previousAdjective: Option[Constituent] = previousAdjective(ann.posView)

  // Adverbs
  /** Find the next previous constituent with an adverb POS tag, such as RB, RBR, RBS.
   */
  def previousAdverb(viewName:ViewName) = {
    previousTokenInSentence((tag:String)=>POSUtils.PTBEnglish.isAdverb(tag))(viewName)
  }
  /** Find the next previous constituent with an adverb POS tag,
   *  according to default ViewName settings.
   */
  def previousAdverb: Option[Constituent] = previousAdverb(ann.posView)

  // Numbers
  def previousNumber(viewName:ViewName) = {
    // Finds the nearest earlier constituent whose tag passes POSUtils.PTBEnglish.isNumber in the
    // given view.
    previousTokenInSentence((tag:String)=>POSUtils.PTBEnglish.isNumber(tag))(viewName)
  }
  def previousNumber: Option[Constituent] = previousNumber(ann.posView)

  // Determiners
  def previousDeterminer(viewName:ViewName) = {
    // Finds the nearest earlier constituent whose tag passes POSUtils.PTBEnglish.isDeterminer in
    // the given view.
    previousTokenInSentence((tag:String)=>POSUtils.PTBEnglish.isDeterminer(tag))(viewName)
  }
  def previousDeterminer: Option[Constituent] = previousDeterminer(ann.posView)

  // Next Constituents with POS tags similar to...
  // Nouns
  def nextNoun(viewName:ViewName) = {
    // Each next method uses the same predicate as its previous counterpart and differs only in
    // direction, so a change to one tag test should be made on both sides.
    nextTokenInSentence((tag:String)=>POSUtils.PTBEnglish.isNoun(tag))(viewName)
  }
  def nextNoun: Option[Constituent] = nextNoun(ann.posView)

  // Verbs
  def nextVerb(viewName: ViewName) = {
    nextTokenInSentence((tag:String)=>POSUtils.PTBEnglish.isVerb(tag))(viewName)
  }
  def nextVerb: Option[Constituent] = nextVerb(ann.posView)

  // Adjectives
  def nextAdjective(viewName:ViewName) = {
    nextTokenInSentence((tag:String)=>POSUtils.PTBEnglish.isAdjective(tag))(viewName)
  }
  def nextAdjective: Option[Constituent] = nextAdjective(ann.posView)

  // Adverbs
  def nextAdverb(viewName:ViewName) = {
    nextTokenInSentence((tag:String)=>POSUtils.PTBEnglish.isAdverb(tag))(viewName)
  }
  def nextAdverb: Option[Constituent] = nextAdverb(ann.posView)

  // Numbers
  def nextNumber(viewName:ViewName) = {
    nextTokenInSentence((tag:String)=>POSUtils.PTBEnglish.isNumber(tag))(viewName)
  }
  def nextNumber: Option[Constituent] = nextNumber(ann.posView)
  
  // Determiners
  def nextDeterminer(viewName:ViewName) = {
    // Finds the nearest following constituent whose tag passes POSUtils.PTBEnglish.isDeterminer in
    // the given view.
    nextTokenInSentence((tag:String)=>POSUtils.PTBEnglish.isDeterminer(tag))(viewName)
  }
  def nextDeterminer: Option[Constituent] = nextDeterminer(ann.posView)
}
