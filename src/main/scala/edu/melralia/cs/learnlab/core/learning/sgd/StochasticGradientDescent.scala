package edu.melralia.cs.learnlab.core.learning.sgd

import edu.melralia.cs.learnlab.core.learning._
import edu.melralia.cs.learnlab.logging.HasLogging
import edu.melralia.cs.learnlab.utilities._

import scala.collection.parallel.immutable.ParVector
import scala.util.Random
import StochasticGradientDescent._

/**
 * Stochastic (mini-batch) gradient descent. Will run multi-threaded by
 * default.
 *
 * This just implements the learning loop. To construct and run learning, see
 * the concrete classes that extend this one.
 *
 * @param random Random object to use during optimization
 * @param params A set of parameters for SGD - see [[SGDParameters]]
 * @param verbose Whether to log progress to a Log object
 *
 */
trait StochasticGradientDescent[InputType, GradientType] extends StepSizeFinder with HasLogging {

  implicit def random: Random

  def params: SGDParameters

  def verbose: Boolean

  def objective(model: Model, examples: IndexedSeq[InputType]): Double

  /**
   * A function that takes an input type and returns the gradient for this type.
   * The return type can be different than the learner's model, to allow the gradient to
   * be sparse, and so the learner can decide how to combine gradients.
   */
  def gradient(example: InputType, model: Model): GradientType

  /** Describe how a given model can be updated after examining a minibatch.
    * Each gradient should be in instance of GradientType - the type returned by the
    * gradient function. Learner must be smart about how it applies the gradients.
    * Each update info in the sequence should be a gradient over one example.
    */
  def updateModel(model: Model,
                  learningRate: Double,
                  gradients: IndexedSeq[GradientType],
                  minibatchSize: Int)

  /**
   * Override this function if you want to add any per-epoch evaluation or logging.
   * Will get called at the end of each epoch.
   */
  def endOfEpochEval(epoch: Int, model: Model) = {}

  /**
   * Initialize the model using the training data and train it.
   */
  def sgd(examples: IndexedSeq[InputType], init: Model, numIterations: Int) = {
    val numExamples = examples.size
    // Training mutates this copy in place. init stays untouched because the step size finder
    // clones it again for every trial eta.
    val model = init.cloneModel
    // Trial epochs here also advance numUpdatesSoFar, so the counter is reset to 0 after this call
    // and the decay during real training starts from t = 0.
    val initLearningRate = initialStepSizeFinder(examples, init)
    log.info(s"Starting SGD learner with $numExamples examples")
    // Note: We go over the data numIterations times
    numUpdatesSoFar = 0
    (0 until numIterations).foreach { epoch =>
      if (verbose) log.info(s"Starting epoch $epoch with $numExamples examples")
      val (_, time) = Timer.timeMilli { runEpoch(examples, initLearningRate, model, verbose) }
      if (verbose) {
        log.series("Epoch", "Time for epoch (ms)", epochCount, time)
        // A full pass over all examples, paid only when verbose.
        val obj = objective(model, examples)
        log.series("Epoch", "Objective at end of epoch", epochCount, obj)
      }
      endOfEpochEval(epoch, model)
      epochCount += 1
    }
    log.info("Finished learning")
    model
  }

  /**
   * Never reset, so series points keep increasing across repeated sgd calls, while the epoch
   * passed to endOfEpochEval restarts at 0.
   */
  private var epochCount = 0

  /**
   * Counts mini-batches across all epochs and is not reset per epoch. With 1000 examples and batch
   * size 20, each epoch makes 50 updates, so the first step of the second epoch uses eta0/51.
   */
  private var numUpdatesSoFar = 0

  /**
   * Runs a single epoch of SGD, randomizing the order of the data.
   *
   * @param examples Data
   * @param eta0 The initial learning rate
   * @param model The model, which will be updated in-place
   * @param verbose Controls logging output
   */
  def runEpoch(examples: IndexedSeq[InputType],
               eta0: Double, model: Model,
               verbose: Boolean) = {
    // Alg: 1. Randomize data;  2. Break data into minibatches;  3. Update over minibatches
    val miniBatches = random.shuffle(examples).grouped(params.miniBatchSize)
    // Note: last mini-batch can be less than <batchSize> elements
    var id = 0
    while (miniBatches.hasNext) {
      val examples = miniBatches.next
      step(examples, model, eta0, verbose)
      numUpdatesSoFar += 1
      id += 1
      if (id % 500 == 0) log.info(s"$id mini-batches of size ${params.miniBatchSize} seen in this epoch so far")
    }
  }

  /**
   * Runs a single step of stochastic gradient descent, updating the
   * model in-place.
   */
  def step(miniBatch: IndexedSeq[InputType],
           model: Model,
           eta0: Double,
           verbose: Boolean) = {
    val updateInfo: IndexedSeq[GradientType] = {
      if (params.miniBatchesInParallel)
        // Gradients are computed concurrently against the same model, so gradient must only read
        // it. The map keeps the mini-batch order, and .seq returns a sequential collection.
        ParVector(miniBatch: _*).map(gradient(_, model)).seq
      else
        miniBatch.map(gradient(_, model))
    }
    val rate = stepSize(numUpdatesSoFar, eta0)
    // Fails if eta0 is zero or negative.
    assert(rate > 0)
    // The last mini-batch can be smaller, so the real size is passed rather than
    // params.miniBatchSize.
    updateModel(model, rate, updateInfo, miniBatch.size)
  }

  /**
   * Apply the step size finding approach defined in the base trait.
   * If an initial learning rate is given in the parameters, it is returned.
   * Otherwise, it applies a simple heuristic to subsample the problem and
   * then applies the parent finder.
   */
  def initialStepSizeFinder(
    problem: IndexedSeq[InputType], init: Model) = {
    params.initialLearningRate match {
      case Some(eta) => eta
      case None => {
        val numExamples = problem.size
        val etaProblemSize =
          // Fewer than 10 examples uses all of them; otherwise a tenth is used, e.g. 250 examples
          // give a subproblem of 25.
          if (numExamples < 10) numExamples
          else numExamples / 10
        val subProblem = problem.take(etaProblemSize)
        determineEta0(verbose)(
          eta => {
            // Run a single epoch with this eta to test it
            val model = init.cloneModel
            val pp = random.shuffle(subProblem)
            runEpoch(
              pp,
              eta,
              model,
              false)
            model
          })(
          model => objective(model, subProblem))
      }
    }
  }

  /**
   * Returns the step size to use for iteration t (zero-based)
   *
   * If params.decayLearningRate = true, returns eta0/(1+t),
   * otherwise returns eta0.
   */
  def stepSize(t: Int, eta0: Double) = {
    if (params.decayLearningRate)
      // With eta0 = 0.1 and t = 9 this gives 0.01.
      eta0 / (1 + t)
    else
      eta0
  }
}

/**
 * The default mini-batch size is never below the processor count: 8 cores give 20, 32 cores give
 * 32.
 */
object StochasticGradientDescent {

  /** Use mini-batches of 20 examples by default. */
  val DEFAULT_MINI_BATCH_SIZE = 20

  /**
   * These are the standard options that can be used for SGD.
   *
   * @param miniBatchSize  Size of mini-batches to use
   * @param miniBatchesInParallel  Whether to compute the gradients of a single mini-batch in parallel.
   * @param decayLearningRate  Whether the learning rate should decay as 1/t as SGD iterates
   * @param initialLearningRate  If specified, use this as the initial learning rate. If not, try a range of values on a subset of the problem.
   */
  case class SGDParameters(val miniBatchSize: Int = scala.math.max(StochasticGradientDescent.DEFAULT_MINI_BATCH_SIZE, Runtime.getRuntime().availableProcessors()),
                           val miniBatchesInParallel: Boolean = true,
                           val decayLearningRate: Boolean = true,
                           val initialLearningRate: Option[Double] = None)

}
