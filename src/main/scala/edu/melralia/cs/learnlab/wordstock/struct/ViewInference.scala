/*
 * Exposes as prediction the observation held by the result of argmax.
 */
package edu.melralia.cs.learnlab.wordstock.struct

import edu.melralia.cs.learnlab.core.learning.Inference
import edu.melralia.cs.learnlab.wordstock.core.View

trait ViewInference[ViewType <: View] extends Inference[View] {
  def prediction = argmax.observation
}
