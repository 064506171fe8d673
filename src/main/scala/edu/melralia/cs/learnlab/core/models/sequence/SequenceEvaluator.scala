/*
 * Scores a sequence model by taking the highest-scoring labelling from the inference engine,
 * turning each position's gold and predicted label indices into strings through the label lexicon,
 * and passing each pair to every evaluation record.
 */
package edu.melralia.cs.learnlab.core.models.sequence

import edu.melralia.cs.learnlab.core.learning._
import edu.melralia.cs.learnlab.core.experiments.measurements._
import edu.melralia.cs.learnlab.core.features.Lexicon

class SequenceEvaluator[InputType](
               labelLexicon : Lexicon,
               predictor : InferenceEngine[InputType] = SequenceInferenceEngine.predictor[InputType]) extends Evaluator[InputType] {

    override def evaluate(er : Seq[(String, EvaluationRecord)])(model : Model, example : Example[InputType]) : Unit = {
        val inference = predictor.inference(example, model)
        val prediction = inference.argmax

        // Loops over the gold label positions and indexes the prediction at the same positions, so
        // the prediction needs at least as many labels.
        for(i <- 0 until example.labels.length) {
            val g = labelLexicon(example.labels(i).get).get
            val p = labelLexicon(prediction.labels(i).get).get
            evaluateLabel(example, i, g, p, er)
        }
    }

    def evaluateLabel(example : Example[InputType], position : Int, gold : String, prediction : String, er : Seq[(String, EvaluationRecord)]) : Unit = er.foreach({
        case (_, erD : DiscreteEvaluationRecord) => erD.record(gold, prediction)
        // A non-discrete record throws, even if records earlier in the sequence have already
        // recorded this position.
        case _ => throw new Exception("Can't handle non discrete records for sequence labels")
    })
}
