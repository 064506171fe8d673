package edu.melralia.cs.learnlab.core.models.binary

import edu.melralia.cs.learnlab.core.experiments.measurements.{DiscreteEvaluationRecord, EvaluationRecord}
import edu.melralia.cs.learnlab.core.learning.{Evaluator, Example, Model}
import edu.melralia.cs.learnlab.utilities.Utilities

/** Evaluator for binary classification problems
  * @tparam InputType Type of input data.
  */
class BinaryEvaluator[InputType] extends Evaluator[InputType] {

  /**
   * @note Use Discrete Evaluation Records only
   */
  override def evaluate(er: Seq[(String, EvaluationRecord)])(model: Model, example: Example[InputType]): Unit = {
    val inference = BinaryInferenceEngine.predictor[InputType].inference(example, model)
    // The cast holds because argmax here always returns a BinaryExample with Some(prediction), so
    // the get cannot fail.
    val prediction = inference.argmax.asInstanceOf[BinaryExample[InputType]].label.get
    // Throws for an unlabeled example; gold is the 0/1 Int from labels, and so is the recorded prediction.
    val gold = example.labels.head.get
    // Records matched before a non-discrete one are already updated when the exception is thrown.
    er.foreach {
      case (_, d: DiscreteEvaluationRecord) =>
        d.record(gold + "", Utilities.iverson(prediction) + "")
      case _ =>
        throw new Exception("Can't handle non discrete records for binary classification")
    }
  }
}
