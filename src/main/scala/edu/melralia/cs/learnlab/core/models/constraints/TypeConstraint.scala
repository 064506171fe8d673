/*
 * Scores a labeling position by position: a labeled position costs nothing when the given
 * predicate accepts its label and MAX_PENALTY otherwise, and the inherited penalty sums these
 * costs. The companion builds oracle predicates that compare the types of gold and candidate
 * labels.
 */
package edu.melralia.cs.learnlab.core.models.constraints

import edu.melralia.cs.learnlab.core.learning.Example
import edu.melralia.cs.learnlab.core.features.Lexicon

/**
 * A type constraint parameterized by a function allowable(example,position,label) 
 */
class TypeConstraint[InputType](
  allowable:(InputType,Int,Int) => Boolean
) extends ReducibleConstraint[InputType] {

  override def penalty(ex:Example[InputType], position:Int):Double = {
    ex.labels(position) match {
      // A position without a label adds zero, so a partly labeled example is judged only where
      // labels exist.
      case None => 0  // no labels, no penalty
      case Some(labelId:Int) => {
        if(allowable(ex.observation,position,labelId)) 0
        else MAX_PENALTY
      }
    }
  }

}

object TypeConstraint {

  /**
   * The predicate compares typer's outputs with ==, so two different labels pass whenever they
   * share a type.
   */
  def hasSameType[InputType,S,T](typer:S=>T, goldLabeler:(InputType,Int) => S, predictedLabeler:Int=>S):(InputType,Int,Int) => Boolean = {
    (a:InputType,position:Int,label:Int) => {
      val goldLabel = goldLabeler(a,position)
      val goldLabelType = typer(goldLabel)
      val predictedLabel = predictedLabeler(label)
      val predictedLabelType = typer(predictedLabel)
      goldLabelType == predictedLabelType
    }
  }

  def buildOracle[InputType,T](typer:Int=>T, gold:(InputType,Int)=>Int):TypeConstraint[InputType] = {
    new TypeConstraint(hasSameType(typer,gold,(a:Int)=>a))
  }

  def buildOracle[InputType,T](typer:String=>T, gold:(InputType,Int)=>String, labelLexicon:Lexicon):TypeConstraint[InputType] = {
    // Label ids are turned back into strings through the lexicon, and .get throws for an unknown
    // id.
    new TypeConstraint(hasSameType(typer,gold,(label:Int)=>labelLexicon(label).get))
  }
}
