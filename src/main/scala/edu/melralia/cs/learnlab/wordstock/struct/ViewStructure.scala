package edu.melralia.cs.learnlab.wordstock.struct

import edu.melralia.cs.learnlab.core.learning._
import edu.melralia.cs.learnlab.core.algebra.Vector
import edu.melralia.cs.learnlab.wordstock.core._
import edu.melralia.cs.learnlab.core.features.Lexicon

/** A structure corresponding to a specific view of an annotation. E.g., if there are three views, there will be three
  * corresponding ViewStructures per Annotation.
  */
abstract class ViewStructure[ViewType <: View]
  (val observation: ViewType, labelLexicon: Lexicon)
  extends Example[View] {

  def viewParts: Seq[(Seq[Constituent], Seq[Constituent] => Vector)]

  /**
   * Equal constituents share one key, so only the last index survives.
   */
  lazy private val constituentToIndex: Map[Constituent, Int] =
    observation.constituents.zipWithIndex.toMap

  lazy val labels =
    observation.constituents.map(_.label).map(l => {
      val labId = labelLexicon(l).getOrElse(-1)
      // An unknown label of a locked lexicon yields None instead of an index.
      if (labId < 0) None
      else Some(labId)
    }).toVector

  lazy private val partFeatureExtractors = viewParts.map(_._2).toList

  /**
   * partId indexes both parts and partFeatureExtractors, which line up because both keep the order
   * of viewParts.
   */
  def partFeatures(partId: Int): Vector = {
    val cs = parts(partId).variables.map(observation.constituents)
    partFeatureExtractors(partId)(cs)
  }

  lazy val parts: scala.collection.immutable.Vector[Part] =
    viewParts.toList.map(viewPart => {
    val cs = viewPart._1
    // Throws if a part names a constituent that is not in the observation.
    val indices = cs.map(constituentToIndex)
    (viewPart, cs, indices)
  }).map({ case (viewPart, cs, indices) =>
    Part("", indices: _*)
  }).toVector

  override def toString = observation.toString
}
