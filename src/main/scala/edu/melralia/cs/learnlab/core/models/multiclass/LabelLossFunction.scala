/*
 * A per-label loss, where hamming scores 1.0 for any mismatch and 0.0 for a match.
 */
package edu.melralia.cs.learnlab.core.models.multiclass

trait LabelLossFunction {
  def apply(goldLabel:Int, predictedLabel:Int):Double
}

object LabelLossFunction {
  val hamming = new LabelLossFunction{def apply(g:Int,p:Int):Double = if (g==p) 0.0 else 1.0}
}
