package edu.melralia.cs.learnlab.core.learning.structsvm

import edu.melralia.cs.learnlab.core.learning.sgd.StochasticGradientDescent

/**
 * Every field has a default, so callers can set just one, e.g. SVMParameters(lambda = 0.1).
 */
case class SVMParameters(numIters : Int = 20,
    lambda : Double = 1.0,
    miniBatchSize : Int = StochasticGradientDescent.DEFAULT_MINI_BATCH_SIZE,
    miniBatchesInParallel : Boolean = true,
    decayLearningRate : Boolean = true /** Subgradient step size is 1/(lambda*iter) */,
    epsilon : Double = 1.0E-4,
    initialLearningRate : Double = -1.0 /** used only if decayLearningRate is false */,
    verifyInference : Boolean = false /* if true, will test if labelAugmentedInf finds the
                                        ground truth */
    ) {

  /**
   * Overrides the case-class toString, so only lambda and numIters show; other fields are left
   * out.
   */
  override def toString() : String = "lambda=" + lambda + ", number of iterations = " + numIters
}
