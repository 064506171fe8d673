package edu.melralia.cs.learnlab.core.learning

import edu.melralia.cs.learnlab.core.experiments.measurements.DiscreteEvaluationRecord
import edu.melralia.cs.learnlab.core.experiments.measurements.EvaluationRecord
import edu.melralia.cs.learnlab.logging.Table

trait Evaluator[InputType] {

  /**
   * This is a def, not a val, so each call creates a new record and separate runs never share one.
   */
  def defaultEvaluationRecord = new DiscreteEvaluationRecord()
  def makeEvaluationRecords: Seq[(String, EvaluationRecord)] = Seq("Results" -> defaultEvaluationRecord)

  /**
   * The records are created anew on each call, updated once per example in data order, then
   * returned.
   */
  def evaluate(model: Model, data: Seq[Example[InputType]]): Seq[(String, EvaluationRecord)] = {
    val er = makeEvaluationRecords
    for (example <- data) evaluate(er)(model, example)
    er
  }
  
  /**
   * Starts false, and no method here sets it back once it has been set.
   */
  protected var inHyperParameterSearch = false
  // Marks that evaluation is only run to get metrics for hyper-parameter search.
  def setHyperParameterSearchMode() = inHyperParameterSearch = true

  /**
   * Run inference on an Example with some specific model and a specification
   * of how to evaluate the model. The resulting evaluation is updated in the Seq[(String, EvaluationRecord)]
   * that is input as an argument.
   *
   * @param evalRecords		Evaluation results, to update
   * @param model					Model which can generate predictions
   * @param example				Data with known gold for an example
   *
   */
  def evaluate(evalRecords:Seq[(String, EvaluationRecord)])(model: Model, example: Example[InputType])

  /**
   * Any additional results analysis beyond just reporting mean and stdev for
   * each evaluation metric. Create tables from the existing evaluation data
   * which can help to answer particular questions or visual results on data.
   * 
   * @param eval  The evaluation records that have been generated for a series
   * of predictions.
   * 
   * @return A table of results.
   */
  def additionalFinalResults(eval: Seq[(String, EvaluationRecord)]): Seq[(String, Table)] = Seq()
}
