package edu.melralia.cs.learnlab.core.learning.perceptron

import edu.melralia.cs.learnlab.core.learning._
import edu.melralia.cs.learnlab.logging.HasLogging
import edu.melralia.cs.learnlab.core.learning.perceptron.StructuredPerceptron.Parameters

import scala.util.Random

/**
  * A multi-class classifier that implements the (structured) perceptron algorithm. This is a
  * generic implementation that can be used in the context of any NLP application. As a result, the
  * input type is left anonymous. Application-specific behaviors of the learner (such as
  * producing the features of a candidate output) are provided via the inference engine and a
  * callback function called 'hasError'.
  * @param params The parameters: number of epochs, learning rate, etc.
  * @param inferenceEngine The application specific code for running inference.
  * @param hasError A function that determines if a gold example and a predicted example have
  *                 some non-zero loss.
  * @param endOfEpochEval A function that is invoked after every epoch. It can be used to run some
  *                       intermediate evaluation of the currently learned model.
  * @tparam InputType The application-dependent input type.
  */
class StructuredPerceptron[InputType](params: Parameters,
                                      inferenceEngine: InferenceEngine[InputType],
                                      hasError: (Example[InputType], Example[InputType]) => Boolean,
                                      endOfEpochEval: (Int, Model) => Unit = (i, w) => Unit,
                                      verbose: Boolean
                                     )(implicit val random: Random)
  extends Learner[InputType]
    with HasLogging {

  /**
    * Train a multi-class classifier by processing examples one by one and updating the weights for
    * incorrectly predicted ones.
    * @param problem The training data: a collection of input-output pairs.
    * @param init This argument provides both the features and the labels of the problem as well
    *             as an initial model which is used as an initialization point to train the
    *             perceptron. Some logic specific to the application are implemented in this argument.
    */
  def learn(problem: Dataset[InputType], init: Model): Model =
    withTimer("learning loop") {
      val w = init.cloneModel
      val a = init.cloneModel
      // a holds only the scaled updates, so it starts at zero whatever the initial weights are
      a.asInstanceOf[VectorModel].vector *= 0
      val numExamples = problem.size
      log.info(s"Starting perceptron learner with $numExamples examples")
      var epochId = 0
      // Starts at -1 rather than 0 so the zero-update stop rule cannot fire before the first epoch
      // has run.
      var numUpdatesInEpoch = -1
      while(epochId < params.numEpochs && !reachedStoppingCriterion(numUpdatesInEpoch, epochId)) {
        numUpdatesInEpoch = withTimer(s"epoch #$epochId")  {
          runEpoch(problem, w, a, epochId)
        }
        log.info(s"Number of updates in epoch $epochId = $numUpdatesInEpoch")
        // Note that this only makes sense if the developer implemented a sensible evaluation routine
        // In other words, don't complain if you see non-sensical values here
        endOfEpochEval(epochId, w)
        epochId += 1
      }
      val totalExampleCount = params.numEpochs * numExamples + 1

      log.info("Finished learning")
      makeFinalWeights(w, a, totalExampleCount)
    }

  /**
   * Returns true once every epoch has run, or once an epoch made no updates.
   */
  private def reachedStoppingCriterion(numUpdatesInEpoch: Int, epochId: Int): Boolean = {
    if(epochId >= params.numEpochs) {
      true
    } else if(numUpdatesInEpoch == 0) {
      log.info(s"No errors made in epoch $epochId. Stopping the perceptron outer loop.")
      true
    } else {
      false
    }
  }

  // Runs one pass over the shuffled data and returns the number of updates made
  private def runEpoch(problem: Dataset[InputType], w: Model, a: Model, epochId: Int): Int = {
    // The data is permuted in place, so each epoch visits the examples in a new order.
    problem.shuffle() // randomly permute the training data
    var numUpdatesInEpoch = 0
    var i = 0
    problem.foreach { gold =>
      val prediction = inferenceEngine.inference(gold, w).argmax
      // One-based running count across epochs, so it is never zero. For example, epoch 2 with 100
      // examples and i = 4 gives 2*100 + 4 + 1 = 205.
      val numExamplesSoFar = epochId * problem.size + i + 1
      if (hasError(gold, prediction)) {
        numUpdatesInEpoch += 1
        updateWeights(w, a, gold, prediction, numExamplesSoFar)
      }
      i += 1
      // Logs progress every 500 examples within an epoch.
      if (i % 500 == 0) {
        log.info(s"$i examples seen so far in epoch $epochId")
      }
    }
    numUpdatesInEpoch
  }

  private def updateWeights(w: Model, a: Model, gold: Example[InputType], prediction: Example[InputType],
                            numExamplesSoFar: Int): Unit = {
    val learningRate = stepSize(numExamplesSoFar, params.learningRate)
    // Only called on an error. It moves w toward the gold features and away from the predicted
    // ones.
    val update = (gold.features - prediction.features) * learningRate
    // Both models must be VectorModel; any other model type throws ClassCastException here.
    val weightVector = w.asInstanceOf[VectorModel].vector
    val avgVector = a.asInstanceOf[VectorModel].vector
    weightVector += update
    // The same update is added to a, scaled by the running count, so updates made later weigh more
    // in a.
    avgVector += update * numExamplesSoFar
  }

  private def makeFinalWeights(w: Model, a: Model, totalExampleCount: Int): Model = {
    val ww = w.asInstanceOf[VectorModel].vector
    val aa = a.asInstanceOf[VectorModel].vector
    ww -= aa * 1.0 / totalExampleCount
    w
  }

  // Decays the step size with the number of examples seen, if enabled
  def stepSize(t: Int, eta0: Double): Double =
    if(params.decayLearningRate) {
      // The decay uses the running count across all epochs. For example, t = 9 and eta0 = 0.01
      // gives 0.01 / 10 = 0.001.
      eta0 / (1 + t)
    } else {
      eta0
    }
}

object StructuredPerceptron {

  case class Parameters(numEpochs: Int = 10,
                        learningRate: Double = 0.01,
                        decayLearningRate: Boolean = true)
}
