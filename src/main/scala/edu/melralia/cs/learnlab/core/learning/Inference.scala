/*
 * Gives the Example that an inference run picks, through argmax.
 */
package edu.melralia.cs.learnlab.core.learning

trait Inference[InputType] {
  def argmax: Example[InputType]
}
