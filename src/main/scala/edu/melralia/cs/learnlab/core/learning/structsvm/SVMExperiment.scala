package edu.melralia.cs.learnlab.core.learning.structsvm

import java.io._
import edu.melralia.cs.learnlab.core.experiments._
import edu.melralia.cs.learnlab.core.features.Lexicon
import edu.melralia.cs.learnlab.core.algebra.DenseVector
import edu.melralia.cs.learnlab.experiments._
import edu.melralia.cs.learnlab.core.learning._
import edu.melralia.cs.learnlab.core.learning.sgd.StochasticGradientDescent

/** A base trait for creating experiments that use the StructSVM classifier.
 */
trait SVMExperiment[InputType] extends ModelBuildingExperiment[InputType] {

  def random: scala.util.Random

  val numTrainIters =
    addParameter[Int](fullName = "train-iters",
      description = "Number of training iterations",
      defaultValue = 10, valueName = "<number-of-training-iterations>",
      optional = true)

  val lambda =
    addParameter[Double](fullName = "lambda", description = "Regularization constant for the weights." +
      " If cross-validation is chosen, this parameter is ignored.",
      defaultValue = 1.0, valueName = "<lambda>", optional = true)

  val useEta =
    addParameter[Double](fullName = "init-eta", description = "Use the supplied initial learning rate " +
      "instead of determining it using Bottou's heuristic. Use -1 for the heuristic.",
      defaultValue = -1.0, valueName = "<eta>", optional = true)

  val initialWeights =
    addParameter[String](fullName = "init-weights",
      description = "The initial weight vector to use. This parameter does not have any " +
        "effect for convex problems. Valid options: zero, random, file:<filename>",
      defaultValue = "zero", valueName = "<initial-weight-specifier>", optional = true)

  val miniBatchSizeOption = addParameter[Int](fullName = "mini-batch-size",
    description = "Size of minibatches for SGD",
    defaultValue = StochasticGradientDescent.DEFAULT_MINI_BATCH_SIZE, valueName = "<size>", optional = true)

  val runMiniBatchesSerially = addParameter[Boolean](fullName = "minibatch-serial",
    description = "Run minibatch inference sequentially sequentially instead of running " +
      "it in parallel across multiple threads.",
    defaultValue = false, optional = true)

  val rerun = addParameter[String](fullName = "rerun-eval", description = "Re-run the evaluation of " +
    "an old experiment. The parameter should specify the id of the experiment.",
      defaultValue = "", optional = true)

  def rerunInfo(exptDir: String, options: ParameterSet): Option[String] = {
    val opt = options[String](rerun)
    // An empty rerun id means train normally.
    if (opt.length == 0) {
      None
    } else {
      // The old experiment is looked up as a sibling of exptDir. For example, "runs/a" with rerun
      // id "b" gives "runs/b".
      val root = new File(exptDir).getParent
      Some(root + File.separator + opt)
    }
  }

  def modelSaver = new Checkpoint[Model] {
    def loadState(file: File): Model = new VectorModel(file)
    def saveState(state: Model, file: File) =
      // This throws ClassCastException for any model that is not a VectorModel.
      state.asInstanceOf[VectorModel].save(file)
  }

  /** Given the user-supplied options, create the appropriate model object.
   *  This does not have to be the same type of model that is returned by
   *  the inference algorithm. For example, having additional features
   *  during training that break Markov assumptions is totally fine,
   *  and these features will naturally have weights as well.
   *  @param options The options specified by the user.
   *  @param featureLex The lexicon for the model's features.
   *  @param labelLex The lexicon for the model's labels.
   */
  override def initModel(options: ParameterSet, featureLex: Lexicon,
    labelLex: Lexicon): Model = {

    // TODO: Need to know the number of parameters to learn.
    val initSpec = options[String](initialWeights)
    val nInit = 6 // TODO: Infer this somehow
    if (initSpec == "zero") {
      new VectorModel(new DenseVector(nInit), featureLex, labelLex)
    } else if (initSpec == "random") {
      // Random weights are uniform in [-0.5, 0.5), because nextDouble lies in [0, 1).
      val doubles = for (i <- 0 until nInit) yield (random.nextDouble() - 0.5)
      new VectorModel(DenseVector(doubles: _*), featureLex, labelLex)
    } else if (initSpec.startsWith("file:")) {
      // Only the first "file:" is removed. Because of the startsWith check, that is the prefix.
      val fileName = initSpec.replaceFirst("file:", "")
      // A loaded model carries its own lexicons, so featureLex and labelLex are ignored here.
      new VectorModel(new File(fileName))
    } else {
      // Matching is exact, so "Zero" or "RANDOM" lands here.
      throw new Exception(s"Invalid initial weights specifier: $initSpec")
    }
  }

  def makeTrainer(options: ParameterSet, verbose: Boolean) = {
    // TODO: Man, the named parameters options here is hella ugly!!!
    val sgdParameters = SVMParameters(
      numIters = options[Int](numTrainIters),
      lambda = options[Double](lambda),
      miniBatchSize = options[Int](miniBatchSizeOption),
      miniBatchesInParallel = !options[Boolean](runMiniBatchesSerially),
      decayLearningRate = true,
      initialLearningRate = options[Double](useEta))
    makeSGDLearner(options, sgdParameters, verbose)
  }

  /** Create a learner given the parameters to the stochastic gradient descent
   *  algorithm. Implementations choose the SGD algorithm to use.
   *  @param options The user-supplied options
   *  @param sgdParameters The standard parameters for stochastic gradient
   *    descent algorithms.
   *  @param verbose Whether the trainer should be verbose.
   */
  def makeSGDLearner(options: ParameterSet, sgdParameters: SVMParameters,
    verbose: Boolean): Learner[InputType]

  def parametersToTry: Map[Parameter, Vector[DoubleParameter]] = {
    // We tune the lambda parameter over powers of two
    val validLambdas = for (i <- -8 to 2) yield DoubleParameter(math.pow(2.0, i))
    Map(lambda -> validLambdas.toVector)
  }

  override def train(experimentDir: String, options: ParameterSet) = {
    rerunInfo(experimentDir, options) match {
      case None => super.train(experimentDir, options)
      case Some(d) =>
        // A rerun skips training entirely. It loads the file named "model" from the old experiment
        // and returns the lexicons stored with it. The data is still pre-processed, since the test
        // set may rest on it.
        preProcessData(options)
        val vm = modelSaver.loadState(new File(d + File.separator + "model")).asInstanceOf[VectorModel]
        (vm.lexicon, vm.labelLexicon, vm)
    }
  }
}
