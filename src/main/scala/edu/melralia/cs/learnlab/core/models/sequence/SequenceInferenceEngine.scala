package edu.melralia.cs.learnlab.core.models.sequence

import edu.melralia.cs.learnlab.core.learning._
import edu.melralia.cs.learnlab.core.models.constraints.Constraint
import edu.melralia.cs.learnlab.core.models.multiclass.LabelLossFunction
import edu.melralia.cs.learnlab.jstruct.sequence.ViterbiAlgorithm

/**
  * The class of inference engines for sequence structured models with
  * decomposable scoring and linear potentials.
  * <p>
  * An inference engine for performing inference in linear chain structured
  * settings. The search is performed with the Viterbi algorithm. We assume
  * an emission factor model for the features with several extensions.
  * 1) Soft constraints can be included in the form of inhomogeneous Markov
  * models.
  * 2) We also include an extension where the activation of a label can be
  * conditioned on the previous label that is active. However, this version
  * does not include position-specific changes in the label tagset.
  *
  * @param lossAugmented Whether the inference scheme is loss-augmented.
  * @param lossFunction  A function that receives a gold label and a predicted
  *                      label and returns the loss of the prediction.
  * @param constraint    The constraint with which the predictions should be made.
  * @tparam InputType The type of the input sequence
  */
class SequenceInferenceEngine[InputType](
  private[sequence] val lossAugmented: Boolean,
  private[sequence] val lossFunction: Option[LabelLossFunction] = None,
  constraint: Constraint[InputType] = Constraint.NONE[InputType]) extends InferenceEngine[InputType] {

  /**
   * A loss function implies loss-augmented inference, so lossAugmented is always true here.
   */
  def this(lossFunction: LabelLossFunction, constraint: Constraint[InputType]) =
    this(true, Some(lossFunction), constraint)

  /**
   * This wraps a plain function so it can be passed as a LabelLossFunction.
   */
  def this(lossFunction: (Int, Int) => Double, constraint: Constraint[InputType]) =
    this(new LabelLossFunction {
      override def apply(goldLabel: Int, predictedLabel: Int): Double =
        lossFunction(goldLabel, predictedLabel)
    }, constraint
    )

  override def inference(input: Example[InputType], model: Model): Inference[InputType] = {
    // This throws ClassCastException if the model is not a VectorModel.
    val w = model.asInstanceOf[VectorModel]
    if (lossAugmented) makeLossAugmentedInference(input, w)
    else makeInference(input, w)
  }

  /**
   * This is lazy, so get runs only on first use. Engines built with None never force it. Tupled
   * lets it map directly over (gold, predicted) pairs.
   */
  lazy private val _lossFun = lossFunction.get.apply _ tupled

  /**
    * Returns a Viterbi scorer that performs rescoring based on the given
    * sequence and model. The resulting scorer can be used to perform first-order
    * sequence prediction
    *
    */
  def makeScorer(sequence: FirstOrderSequence[InputType],
    model: VectorModel) = new ViterbiAlgorithm.Scorer {
    override def score(position: Int, label: Int, prevLabel: Int): Double = {
      // If we are in the first output position, we need to add the initial
      // features too. We also get start in two different ways as there are
      // two features associated to this.
      var features = if (position == 0) {
        // Position 0 has no previous label, so initial features replace the transition feature and
        // prevLabel is not used.
        sequence.initialVector(label) + sequence.emissionFeatures(0, label)
      } else {
        sequence.transitionFeature(prevLabel, label) + sequence.emissionFeatures(position, label)
      }
      // The constraint value is subtracted, so it acts as a penalty on the score.
      val score = features.dot(model.vector) -
        constraint(sequence.withLabels((position - 1) -> prevLabel, position -> label))
      val l = if (lossAugmented) {
        // Loss augmentation here adds the loss of this position's label against the gold label.
        // Every position must carry a gold label, or get throws.
        _lossFun(sequence.labels(position).get, label)
      } else 0
      score + l
    }
  }

  private def makeInference(example: Example[InputType], model: VectorModel): Inference[InputType] = {
    // Only these two Example kinds are handled. Any other subtype throws a MatchError.
    example match {
      case sequence: FirstOrderSequence[InputType] =>
        new Inference[InputType] {
          private val scorer = makeScorer(sequence, model)

          override def argmax: Example[InputType] = sequence.withLabels(
            ViterbiAlgorithm.runViterbi(
              sequence.length, sequence.numLabels,
              scorer, true
            ).map { i => Some(i) }
          )
        }
      // Without a sequence, each position is decoded on its own from emission scores, with no
      // transitions.
      case sequence: NotASequence[InputType] =>
        new Inference[InputType] {
          override def argmax: Example[InputType] = sequence.withLabels((0 until sequence.length).map {
            pos =>
              (0 until sequence.numLabels).map {
                lab => (Some(lab), sequence.emissionFeatures(pos, lab).dot(model.vector) -
                  constraint(sequence.withLabels(pos -> lab)))
              }.maxBy { tup => tup._2 }._1
          })
        }

    }
  }

  private def makeLossAugmentedInference(example: Example[InputType], model: VectorModel): Inference[InputType] = {
    example match {
      case sequence: FirstOrderSequence[InputType] =>
        new LossAugmentedInference[InputType] {
          private var solved = false

          private var _l: Double = 0
          private val scorer = makeScorer(sequence, model)

          // Loss is only defined after argmax has run. Reading it before then throws.
          override def loss = if (solved) _l
          else throw new Exception("Not solved inference yet")

          override def argmax: Example[InputType] = {
            val max = ViterbiAlgorithm.runViterbi(sequence.length,
              sequence.numLabels,
              scorer, true
            )
            // All gold labels must be present, or get throws.
            val gold = sequence.labels.map { opt => opt.get }
            // The total loss is the sum of per-position losses over the Viterbi output. For
            // example, per-position losses 0, 1 and 1 give 2.
            _l = (gold zip max).map(_lossFun.apply).sum
            solved = true
            sequence.withLabels(max.map(Some.apply))
          }
        }
      case sequence: NotASequence[InputType] =>
        new LossAugmentedInference[InputType] {
          private var solved = false

          private var _l: Double = 0

          override def loss = if (solved) _l
          else throw new Exception("Not solved inference yet")

          override def argmax: Example[InputType] = {
            val labels = (0 until sequence.length).map {
              pos =>
                val truelabel = sequence.labels(pos).get
                val maxtup = (0 until sequence.numLabels).map {
                  lab => (Some(lab), sequence.emissionFeatures(pos, lab).dot(model.vector) -
                    constraint(sequence.withLabels(pos -> lab)), _lossFun(truelabel, lab))
                }.maxBy { tup => tup._2 + tup._3 }
                _l += maxtup._3
                maxtup._1
            }
            solved = true
            sequence.withLabels(labels)
          }
        }
    }
  }
}

object SequenceInferenceEngine {
  /**
   * Both loss-augmented factories use this loss.
   */
  private val defaultLoss = LabelLossFunction.hamming

  /**
    * Returns an inference engine for standard prediction.
    */
  def predictor[InputType] = new SequenceInferenceEngine[InputType](lossAugmented = false)

  /**
    * Returns an inference engine for loss-augmented prediction with
    * the task loss.
    */
  def lossAugmentedPredictor[InputType] = new SequenceInferenceEngine[InputType](defaultLoss,
      Constraint.NONE[InputType])

  /**
    * Returns an inference engine for constrained prediction.
    *
    * @param const The constraint with which the inference should be performed
    * @tparam InputType The type of the input sequence
    */
  def constrainedPredictor[InputType](const: Constraint[InputType]) = new SequenceInferenceEngine[InputType](lossAugmented = false, constraint = const)

  /**
    * Returns an inference engine for loss-augmented prediction with
    * the task loss and using the provided constraint.
    *
    * @param const The constraint with which the inference should be performed.
    */
  def constrainedLossAugmentedPredictor[InputType](const: Constraint[InputType]) = new SequenceInferenceEngine[InputType](defaultLoss, const)
}
