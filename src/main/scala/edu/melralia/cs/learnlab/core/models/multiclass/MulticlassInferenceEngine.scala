/*
 * Picks the best label for a multiclass example under a linear model, either by model score alone
 * or by score plus label loss. The companion factories build plain or loss-augmented engines, and
 * the loss-augmented one defaults to Hamming loss. `inference` casts its inputs to a multiclass
 * example and a vector model. It returns an object whose `argmax` scores every label index.
 */
package edu.melralia.cs.learnlab.core.models.multiclass

import edu.melralia.cs.learnlab.core.algebra._
import edu.melralia.cs.learnlab.core.learning._

object MulticlassInferenceEngine {
  def predictor[InputType] = new MulticlassInferenceEngine[InputType](lossAugmented = false)

  def lossAugmentedPredictor[InputType](loss: LabelLossFunction): MulticlassInferenceEngine[InputType] = new MulticlassInferenceEngine[InputType](lossAugmented = true, Some(loss))

  def lossAugmentedPredictor[InputType]: MulticlassInferenceEngine[InputType] =
    lossAugmentedPredictor[InputType](LabelLossFunction.hamming)
}

/** An inference engine that takes a model and produces a prediction
  * Can yield either loss-augmented inference or standard prediction inference
  * */
class MulticlassInferenceEngine[InputType](val lossAugmented: Boolean, val lossFunction: Option[LabelLossFunction] = None) extends InferenceEngine[InputType] {

  def inference(input: Example[InputType], model: Model): Inference[InputType] = {
    val mc = input.asInstanceOf[MulticlassExample[InputType]]
    val w = model.asInstanceOf[VectorModel]

    // The loss-augmented path calls `get` on the loss function, so an engine built with
    // `lossAugmented` true and no loss throws here.
    if (lossAugmented) {
      makeLossAugmentedInference(mc, w, lossFunction.get)
    }
    else {
      makeInference(mc, w)
    }
  }

  private def makeLossAugmentedInference(x: MulticlassExample[InputType], model: VectorModel, lossFunction: LabelLossFunction) =
    new LossAugmentedInference[InputType] {
      private var solved = false
      private var cachedLoss = 0.0

      // `loss` is only available after `argmax` has run at least once.
      override def loss: Double = if (solved) cachedLoss else throw new Exception("Not solved inference yet")

      override def argmax(): MulticlassExample[InputType] = {
        // The example must carry a gold label, otherwise `get` throws.
        val label = x.label.get
        val scores = scoreLabels(x, model.vector)
        // For example, with gold label 0, scores 2.0 and 1.5, and losses 0 and 1, the totals are
        // 2.0 and 2.5, so label 1 is chosen. On ties, `maxBy` keeps the lower label index.
        val a = scores.maxBy{ case(y, modelScore) => modelScore + lossFunction(label, y.label.get)}._1
        cachedLoss = lossFunction(label, a.label.get)
        solved = true
        a
      }
    }

  private def makeInference(x: MulticlassExample[InputType], model: VectorModel) =
    new Inference[InputType] {
      override def argmax() = {
        scoreLabels(x, model.vector).maxBy(_._2)._1
      }
    }

  /**
   * Builds one candidate per index from 0 to numLabels-1 with `withLabel` and scores it as `w`
   * dotted with that candidate's features. With zero labels the list is empty and `maxBy` throws.
   */
  private def scoreLabels(example: MulticlassExample[InputType], w: Vector): List[(MulticlassExample[InputType], Double)] = {
    (0 until example.numLabels).map { label =>
      val y = example.withLabel(label)
      (y, w dot y.features)
    }.toList
  }
}
