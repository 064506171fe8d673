/*
 * Runs inference on an Example under a Model and returns an Inference.
 */
package edu.melralia.cs.learnlab.core.learning

trait InferenceEngine[InputType] {
  def inference(input: Example[InputType], model: Model): Inference[InputType]
}
