package edu.melralia.cs.learnlab.core.experiments

import edu.melralia.cs.learnlab.experiments.Parameter
import edu.melralia.cs.learnlab.experiments.ParameterSet
import scala.util.Random
import edu.melralia.cs.learnlab.core.learning.Dataset
import edu.melralia.cs.learnlab.core.learning.Model
import edu.melralia.cs.learnlab.core.learning.Example
import edu.melralia.cs.learnlab.core.features.Lexicon

/**
 * Provide cross-validation
 */
trait CrossValidationExperiment[InputType] extends ParameterFinderExperiment[InputType] {
  val runSerial: Parameter = addParameter[Boolean](fullName = "serialize", description = "Run cross-validation sequentially instead of"+
                                                   " running in parallel across multiple threads.", defaultValue = false, optional = true)
  val numFolds = addParameter[Int](fullName = "num-folds", description = "Number of cross-validation folds.", defaultValue = 5,
                                   valueName = "<number>", optional = true)
  val numExamplesForCV = 
    addParameter[Int](fullName = "num-cv-examples", description = "Number of examples to use for cross-validation. Use -1 for all.",
                      defaultValue = -1, optional = true)
                                                                            
  
  /**
   * Perform cross-validation to pick the best parameter setting
   */
  def findBestParameters(dir: String, params: ParameterSet, init: Model, featureLexicon: Lexicon,  
                         labelLexicon: Lexicon, settings: Seq[ParameterSet], verbose: Boolean): ParameterSet = {
    // Shuffle the training examples
    val problem = trainingSet(params, featureLexicon, labelLexicon)
    // Folds are contiguous index ranges and take keeps a prefix, so the example order at this
    // point decides which examples share a fold.
    problem.shuffle
    
    // Possibly take a subset of the data for CV
    val numExamplesToTake = params[Int](numExamplesForCV)
    // Any non-positive count, including the default -1, keeps every example.
    val p = 
      if (numExamplesToTake > 0)
        problem.take(numExamplesToTake)
      else
        problem
    
    val problems = makeCVProblems(params, p)
    log.info("Created cross-validation splits of "+p.size+" examples")
    // evaluate each setting
    val results = for (setting <- settings) yield {
      val parameterDescription = relevantParameters(setting)
      log.info("Trying setting "+parameterDescription)
      val settingResults = problems.zipWithIndex.map({ case ((trainingSet, testSet), idx) =>
        val settingName = parameterDescription+".fold="+idx
        evaluateSetting(settingName, dir, setting, init, trainingSet, testSet, verbose)
      }).sum / problems.size
      log.info("Cross-validation performance of "+parameterDescription+" = "+settingResults)
      (setting, settingResults)
    }
    sortAndReportBestParameters(results)
  }

  /**
   * Make train-test splits for each fold of cross-validation, given a problem.
   */
  protected def makeCVProblems(options: ParameterSet, problem: IndexedSeq[Example[InputType]]): 
      IndexedSeq[(Dataset[InputType], Dataset[InputType])] = {
    // Find sizes of folds
    val size = problem.size
    val indices = (0 until size)
    val nf = options[Int](numFolds)
    // Fold sizes: for 23 examples and 5 folds, q = 4 and r = 3, giving folds of 4, 4, 4, 4 and 7.
    // When there are fewer examples than folds, q is 0 and grouped(0) throws. A fold count of 0
    // fails here by division.
    val q = size / nf
    val r = size % nf
    // Distribute remainder into final fold
    val (first, last) = indices.splitAt(size - (q + r))
    val parts = (first.grouped(q) ++ last.grouped(q + r)).toVector
    assert(parts.size == nf)
    // Create train-test pairs for each fold. The training set is all other folds, and the testing
    // set is the fold.
    (0 until nf).map { fold => 
      // Training indices are every fold except the held-out one, so each example is tested exactly
      // once.
      val train = parts.zipWithIndex.filter(_._2 != fold).flatMap(_._1)
      val test = parts(fold)
      (new CVDataset(problem, train), new CVDataset(problem, test))
    }
  }

  // Dataset over the examples of the problem selected by the given indices
  class CVDataset(problem: IndexedSeq[Example[InputType]], cvIds: IndexedSeq[Int])(implicit random: Random) extends Dataset[InputType] {
    protected val exampleList = problem
    /**
     * The indices point into the full problem, not into a copy.
     */
    override val initializeExampleIndices = cvIds
  }

}
