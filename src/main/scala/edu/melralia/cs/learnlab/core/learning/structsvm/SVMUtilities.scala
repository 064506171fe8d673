/*
 * Computes a regularized structured-SVM objective: lambda/2 times the squared norm of the weights
 * plus the mean per-example loss. objective sums objectiveLoss over the dataset in parallel, and
 * objectiveLoss scores the engine's loss-augmented prediction against the gold features. Each logs
 * its figures and throws RuntimeException on an invalid value, the per-example check running only
 * when verify is set.
 */
package edu.melralia.cs.learnlab.core.learning.structsvm

import edu.melralia.cs.learnlab.core.learning.{Example, _}
import edu.melralia.cs.learnlab.logging.HasLogging

object SVMUtilities extends HasLogging {

  def objective[InputType](model:Model,
                           dataset:IndexedSeq[Example[InputType]],
                           inferenceEngine:InferenceEngine[InputType],
                           lambda: Double, verify:Boolean = false) = {
    // Any model that is not a VectorModel fails here with ClassCastException.
    val m = model.asInstanceOf[VectorModel]
    val totalLoss = dataset.par.map(d => {
      objectiveLoss(m, d, inferenceEngine, verify)
    }).sum
    val wReg = m.vector.squaredNorm * lambda / 2
    // Example: squaredNorm 4 and lambda 0.1 give 0.2, and total loss 3 over 6 examples adds 0.5,
    // so 0.7. An empty dataset makes 0/0, which is NaN and throws below.
    val obj = wReg + totalLoss/dataset.size
    if(obj.isNaN || obj < 0) {
      log.error("Objective is invalid! Must be an error.")
      log.error("Parameters:" + m.vector.toString)
      log.error("Objective = " + obj)
      log.error("Regularizer = " + wReg)
      log.error("Problem size = " + dataset.size)
      log.error("Total loss = " + totalLoss)
      throw new RuntimeException("Objective is invalid")
    }
    obj
  }

  // compute the loss for a single example
  def objectiveLoss[InputType](model:VectorModel,
                               example:Example[InputType],
                               inferenceEngine:InferenceEngine[InputType],
                               verify:Boolean) = {
    val inf = inferenceEngine.inference(example, model).asInstanceOf[LossAugmentedInference[InputType]]
    val prediction = inf.argmax
    val predictedScore = model.vector dot prediction.features
    val goldScore = model.vector dot example.features
    // Example: predicted score 5, loss 1 and gold score 4 give 2.
    val obj = predictedScore + inf.loss - goldScore
    if(obj < 0 && verify) {
      log.error("Invalid loss augmented inference! ")
      log.error("Gold structure: " + example)
      log.error("Predicted (with loss augmented inference: " + prediction)
      log.error("Gold score = " + goldScore)
      log.error("Loss = " + inf.loss)
      log.error("Predicted score = " + predictedScore)
      log.error("Loss + predicted score = " + (predictedScore + inf.loss))
      throw new RuntimeException("Loss + predictedScore < gold score though loss-augmented inference picked the prediction by maximizing the LHS")
    }
    obj
  }

}
