/*
 * An Inference that also reports a loss value alongside its argmax.
 */
package edu.melralia.cs.learnlab.core.learning

trait LossAugmentedInference[InputType] extends Inference[InputType] {
  def loss: Double
}
