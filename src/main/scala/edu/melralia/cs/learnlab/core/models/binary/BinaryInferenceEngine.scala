/*
 * Predicts a binary label from the dot product of an example's feature vector with the model
 * vector. Plain mode predicts true when that score is zero or more. Loss-augmented mode adds 1 to
 * the score of the wrong label and records a 0/1 loss once argmax has run. The companion object
 * chooses the mode.
 */
package edu.melralia.cs.learnlab.core.models.binary

import edu.melralia.cs.learnlab.core.learning._

/** Binary linear predictor. The inference object can optionally perform
  * loss-augmented inference instead of plain prediction.
  *
  * @tparam InputType Type of input data.
  */
class BinaryInferenceEngine[InputType](private[binary] val lossAugmented: Boolean) extends InferenceEngine[InputType] {

  /**
   * The casts throw ClassCastException for any other example or model type.
   */
  override def inference(input: Example[InputType], model: Model): Inference[InputType] = {
    val ex = input.asInstanceOf[BinaryExample[InputType]]
    val w = model.asInstanceOf[VectorModel]

    if (lossAugmented) makeLossAugmentedInference(ex, w)
    else makeInference(ex, w)
  }

  private def makeLossAugmentedInference(x: BinaryExample[InputType], model: VectorModel): LossAugmentedInference[InputType] = {
    new LossAugmentedInference[InputType] {

      // -1 means no argmax has run yet.
      private var l = -1.0

      // only available after argmax has been called
      override def loss: Double = if (l >= 0) {
        l
      } else {
        throw new RuntimeException("Not predicted yet!")
      }

      override def argmax: Example[InputType] = {
        // Needs a labeled example and throws on None.
        val label = x.label.get
        val commonProduct = x.inputFeatureVector.dot(model.vector)
        val scorePlus = commonProduct + (if(label) 0 else 1.0)
        // With label true and product 0.4, scorePlus is 0.4 and scoreMinus is 0.6, so the
        // prediction is false and the loss is 1.
        val scoreMinus = -commonProduct + (if(label) 1.0 else 0)
        val prediction = scorePlus >= scoreMinus

        if(prediction == label) l = 0.0 else l = 1.0

        new BinaryExample[InputType](x.observation, Some(prediction), x.inputFeatureVector)
      }
    }
  }

  private def makeInference(x: BinaryExample[InputType], model: VectorModel): Inference[InputType] = {
    new Inference[InputType] {

      override def argmax : Example[InputType] = {
        val scorePlus = x.inputFeatureVector.dot(model.vector)
        // A score of exactly zero predicts true.
        val prediction = scorePlus >= 0.0
        new BinaryExample[InputType](x.observation, Some(prediction), x.inputFeatureVector)
      }
    }
  }

}

/** Companion object for BinaryInference (avoids using the new operator).
  *
  */
object BinaryInferenceEngine {
  def predictor[InputType] = new BinaryInferenceEngine[InputType](false)
  def lossAugmentedInference[InputType] = new BinaryInferenceEngine[InputType](true)
}
