package edu.melralia.cs.learnlab.wordstock.utilities.navigators
import edu.melralia.cs.learnlab.wordstock.utilities.Navigators._
import edu.melralia.cs.learnlab.wordstock.core._

trait ChunkEnrichedConstituent extends GenericEnrichedConstituent {

  /* Return an IndexedSeq of all chunks in this Constituent, given a ViewName */
  def chunksInConstituent(viewName: ViewName) = {
    // Only the view name is checked, so any view named as chunks passes.
    assert(viewName.name == Views.Chunks)
    constituentsInConstituent(viewName)
  }

  /* Return an IndexedSeq of all chunks in this Constituent, using ann.chunkView*/
  def chunksInConstituent = constituentsInConstituent(ann.chunkView)

  /* Return the previous chunk in the sentence, if one exists, given a viewName */
  def previousChunkInSentence(viewName: ViewName) = {
    assert(viewName.name == Views.Chunks)
    // rightMost of the chunks before this one is the nearest preceding chunk in the same sentence.
    ann(viewName)
      .constituents
      .inSameSentenceAs(constituent)
      .before(constituent)
      .rightMost
  }

  /* Return the following chunk in the sentence, if one exists, given a viewName */
  def nextChunkInSentence(viewName: ViewName) = {
    assert(viewName.name == Views.Chunks)
    ann(viewName)
      .constituents
      .inSameSentenceAs(constituent)
      .after(constituent)
      .leftMost
  }

  /* Two chunks before this one in the sentence, if one exists, given a ViewName */
  def twoBeforeChunkInSentence(viewName: ViewName) = {
    assert(viewName.name == Views.Chunks)
    val chunksBeforeInSentence = ann(viewName)
      .constituents
      .inSameSentenceAs(constituent)
      .before(constituent)
      .toList
      .sortBy(_.span.start)
    // Sorted by start, so the last element is the nearest chunk and the one before it is two back.
    // With starts 0, 4, 9 this picks the chunk at 4.
    val numCandidates = chunksBeforeInSentence.size
    if (numCandidates < 2) None else Some(chunksBeforeInSentence(numCandidates - 2))
  }

  /* Two chunks after this one in the sentence, if one exists, given a ViewName */
  def twoAfterChunkInSentence(viewName: ViewName) = {
    assert(viewName.name == Views.Chunks)
    val chunksAfter = ann(viewName)
      .constituents
      .inSameSentenceAs(constituent)
      .after(constituent)
      .toList
      .sortBy(_.span.start)
    val numCandidates = chunksAfter.size
    // Index 0 is the nearest following chunk, so index 1 is two after. Fewer than two gives None.
    if (numCandidates < 2) None else Some(chunksAfter(1))
  }
}
