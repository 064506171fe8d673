package edu.melralia.cs.learnlab.core.learning.structsvm

import edu.melralia.cs.learnlab.core.algebra.Vector
import edu.melralia.cs.learnlab.core.learning.sgd.StochasticGradientDescent
import edu.melralia.cs.learnlab.core.learning._
import edu.melralia.cs.learnlab.logging.HasLogging

import scala.util.Random

/**
  * A structured support vector machine learner. SVM is
  * trained using stochastic gradient descent, where
  * gradients are computed based on inference results
  * produced by the structured classifier during learning.
  *
  * This class optionally takes an end-of-epoch evaluator,
  * which is called at the end of every iteration over the full
  * dataset, and can be used e.g. to compute and display evaluation
  * metrics that can reflect online performance of the system.
  */
class SGDSVMLearner[InputType](svmParams: SVMParameters,
                                  val inferenceEngine: InferenceEngine[InputType],
                                  endOfEpochEval: (Int, Model) => Unit = (_,_) => (),
                                  val verbose: Boolean)
                                  (implicit val random: Random) extends Learner[InputType] with HasLogging {

  /**
    * The learning loop: basically, this function calls SGD optimize.
    * @param problem the training dataset
    * @param init the initial model from which to start learning
    * @return the learned model
    */
  def learn(problem: Dataset[InputType], init: Model): Model = {
    // run the optimizer
    withTimer("learning loop") {
      optimizer.sgd(problem, init, numIterations = svmParams.numIters)
    }
  }

  /**
    * Optimizer: this is just the regular SGD code.
    */
  val optimizer = new StochasticGradientDescent[Example[InputType], Option[Vector]] {

    // Shuffling inside SGD draws from the same Random as this learner.
    implicit val random = SGDSVMLearner.this.random
    val verbose = SGDSVMLearner.this.verbose
    override def endOfEpochEval(epoch: Int, model: Model): Unit = SGDSVMLearner.this.endOfEpochEval(epoch, model)

    /**
      * Just say what the parameter values are.
      * @return SGDParameters object with appropriate fields set
      */
    def params = StochasticGradientDescent.SGDParameters(
      miniBatchSize=svmParams.miniBatchSize,
      miniBatchesInParallel = svmParams.miniBatchesInParallel,
      decayLearningRate=svmParams.decayLearningRate,
      initialLearningRate=if(svmParams.initialLearningRate < 0) None else Some(svmParams.initialLearningRate)
    )

    def gradient(example: Example[InputType], model: Model): Option[Vector] = {
      // find the prediction using the model
      val inf = inferenceEngine.inference(example, model).asInstanceOf[LossAugmentedInference[InputType]]
      // This cast throws unless the engine returns a LossAugmentedInference.
      val prediction: Example[InputType] = inf.argmax
      val loss: Double = inf.loss

      // debugging output -- look for problems in inference with loss function
      if(svmParams.verifyInference)
        // This cast throws for models that are not VectorModel, but only when verification is
        // enabled.
        verifyInference(model.asInstanceOf[VectorModel].vector, example, prediction, loss)

      // This is an exact comparison, so any tiny nonzero loss still goes on to compute a
      // subgradient.
      if(loss == 0) {
        // no update needed
        None
      } else {

        // for every position that the label disagrees with the
        // prediction, compute the difference between the corresponding
        // feature vectors. These differences are summed up, which is
        // equivalent to the (sub)gradient of the loss w.r.t. the model.
        val updates: IndexedSeq[Vector] = for {
          partId <- example.parts.indices
          if example.partLabels(partId) != prediction.partLabels(partId)
          gf = example.partFeatures(partId)
          // The difference is gold features minus predicted features, so updateModel adds it to
          // the weights rather than subtracting it.
          pf = prediction.partFeatures(partId)
        } yield (gf - pf)

        // A nonzero loss can still leave no disagreeing part, for instance a loss not tied to part
        // labels, and then no update is made.
        if(updates.nonEmpty) {
          // if there is loss, and a corresponding subgradient, return it
          Some(updates.reduce(_ + _))
        } else {
          // if no part disagrees with the gold labels, return None
          None
        }
      }
    }

    /**
      * Computes the regularized risk over a set of examples -- see [[SVMUtilities]].
      */
    def objective(model: Model, examples: IndexedSeq[Example[InputType]]): Double = {
      SVMUtilities.objective(model, examples, inferenceEngine,
        svmParams.lambda, svmParams.verifyInference)
    }

    /**
      * This is the standard additive update with one twist:
      * we multiply the current contents of the vector by a constant to shrink it.
      * This corresponds to the multiplicative weight update due to the gradient
      * of the regularizer, which is ||W|| ^ 2. The multiplicative constant is
      * 1 - lambda * learningRate
     */
    def updateModel(model: Model, learningRate: Double,
                    gradients: IndexedSeq[Option[Vector]],
                    minibatchSize: Int): Unit = {

      // The model is changed in place. It must be a VectorModel, or this cast throws.
      val w = model.asInstanceOf[VectorModel].vector
      // This is the multiplicative update coming from the gradient of the regularizer.
      // It's always applied, even if there are no updates from the subgradient of the loss.
      w *= (1 - learningRate * svmParams.lambda)

      // sum up non-zero (sub)gradients of the loss
      val possibleUpdates: IndexedSeq[Vector] =
        for (gradOption <- gradients;
             grad <- gradOption)
          yield grad

      // The sum is divided by minibatchSize, not by the number of non-empty gradients, so examples
      // with zero loss still dilute the step. For example, with 2 updates in a batch of 8, each
      // update gets learningRate/8.
      if(possibleUpdates.nonEmpty) {
        // if there are updates, sum them up
        val totalUpdate: Vector = possibleUpdates.reduce(_ + _)
        // add the average update to the (already shrunk, if lambda > 0) model
        w += (totalUpdate * (learningRate / minibatchSize))
      }
    }

    /**
      * Step size for this iteration is eta0 / (1 + eta0*lambda*t) if decay
      * is on, eta0 otherwise.
      */
    override def stepSize(t: Int, eta0: Double): Double = {
      if(params.decayLearningRate) {
        // Worked example: eta0 = 0.1, lambda = 0.01 and t = 100 give 0.1 / (1 + 0.1) ≈ 0.0909.
        eta0 / (1 + eta0 * svmParams.lambda * t)
      } else eta0
    }

  }

  /**
    * Sanity check on loss-augmented inference.
    * Loss + predicted score must be higher than gold score.
    */
  private def verifyInference(model: Vector,
                              gold: Example[InputType],
                              prediction: Example[InputType],
                              loss: Double): Unit = {
    // check: if inference with loss found a prediction other than y^* and didn't
    // pick it up, it's an inference error... otherwise good.
    val predictedScore = prediction.features.dot(model)
    val goldScore = gold.features.dot(model)

    // The prediction maximizes score plus loss, so falling below the gold score means the
    // inference is inconsistent and learning stops with an exception.
    if(predictedScore + loss < goldScore) {
      log.error("Invalid loss augmented inference! ")
      log.error(s"Gold structure: $gold")
      log.error(s"Predicted (with loss augmented inference): $prediction")
      log.error(s"Gold score = $goldScore")
      log.error(s"Loss = $loss")
      log.error(s"Predicted score = $predictedScore")
      log.error(s"Loss + predicted score = ${predictedScore + loss}")
      throw new RuntimeException(s"Loss + predictedScore < gold score though " +
        s"loss-augmented inference picked the prediction by maximizing the LHS")
    }
  }

}
