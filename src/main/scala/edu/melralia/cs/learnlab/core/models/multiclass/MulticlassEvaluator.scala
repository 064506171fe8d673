/*
 * Scores one example with a plain multiclass predictor and turns the predicted and gold label ids
 * into strings through the label lexicon. It then passes that pair to every evaluation record,
 * each of which must be discrete.
 */
package edu.melralia.cs.learnlab.core.models.multiclass

import edu.melralia.cs.learnlab.core.experiments.measurements.{DiscreteEvaluationRecord, EvaluationRecord}
import edu.melralia.cs.learnlab.core.features.Lexicon
import edu.melralia.cs.learnlab.core.learning._
import edu.melralia.cs.learnlab.core.models.multiclass.MulticlassInferenceEngine._

/** Evaluates on multiclass labels using a @MulticlassInferenceEngine */
class MulticlassEvaluator[InputType](labelLexicon: Lexicon) extends Evaluator[InputType]  {
  override def evaluate(er: Seq[(String, EvaluationRecord)])(model: Model, example: Example[InputType]): Unit = {
    val inference = predictor[InputType].inference(example, model)
    // The argmax comes back as a generic example, so it is cast to a multiclass example to read
    // its label id. A missing id, or one the lexicon cannot map, becomes "Unseen label".
    val prediction = labelString(inference.argmax.asInstanceOf[MulticlassExample[InputType]].label)
    // Only the first gold label is used.
    val gold = labelString(example.labels.head)

    er.foreach {
      case (label, r: DiscreteEvaluationRecord) => r.record(gold, prediction)
      // Records earlier in the sequence have already recorded this pair before the throw.
      case _ => throw new Exception("Can't handle non discrete records for multiclass classification")
    }
  }

  private def labelString(id: Option[Int]) = id.flatMap(labelLexicon(_)).getOrElse("Unseen label")
}
