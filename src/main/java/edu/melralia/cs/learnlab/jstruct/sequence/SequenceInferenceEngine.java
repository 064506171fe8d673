/*
 * Builds Viterbi inference for one sequence under a weight vector: initial, transition and
 * emission scores are precomputed as dot products of the weights with the instance's feature
 * vectors, and a Scorer adds them up in log space. The loss-augmented variant adds 1 to every
 * label that differs from gold and wraps argmax to count those mismatches. Its loss() works only
 * after argmax() has run.
 */
package edu.melralia.cs.learnlab.jstruct.sequence;

import edu.melralia.cs.learnlab.jstruct.core.Structure;
import edu.melralia.cs.learnlab.jstruct.core.Vector;
import edu.melralia.cs.learnlab.jstruct.infer.Inference;
import edu.melralia.cs.learnlab.jstruct.infer.InferenceEngine;
import edu.melralia.cs.learnlab.jstruct.infer.LossAugmentedInference;

/**
 * Log-space Viterbi inference over label sequences, optionally loss-augmented.
 *
 * You can use your own implementation of the {@link InferenceEngine} interface for large sequences.
 *
 * Runtime complexity: O(length*num_labels^2)
 */
public class SequenceInferenceEngine<T> implements InferenceEngine<SequenceInstance<T>>
{
  /**
   * Chosen only through the two factories; when true, scoring favours labels that differ from
   * gold.
   */
  private final boolean lossAugmentedInference;

  public static <T> SequenceInferenceEngine<T> getInferenceEngine()
  {
    return new SequenceInferenceEngine<>(false);
  }

  public static <T> SequenceInferenceEngine<T> getLossAugmentedInferenceEngine()
  {
    return new SequenceInferenceEngine<>(true);
  }

  private SequenceInferenceEngine(boolean lossAugmentedInference)
  {
    this.lossAugmentedInference = lossAugmentedInference;
  }

  @Override
  public Inference<SequenceInstance<T>> get(Vector vector, Structure<SequenceInstance<T>> goldStructure)
  {
    Inference<SequenceInstance<T>> inference = () -> {
      SequenceStructure seqGold = (SequenceStructure)goldStructure;
      SequenceInstance input = seqGold.getInput();
      double[] initScores = getInitialScores(vector, input);
      double[][] transScores = getTransitionScores(vector, input);
      double[][] emisScores = getEmissionScores(vector, input);

      // Example: position 2, label 1, prevLabel 0 scores transScores[0][1] + emisScores[2][1],
      // plus 1 in loss-augmented mode if gold at position 2 is not 1.
      ViterbiAlgorithm.Scorer scorer = (position, label, prevLabel) -> {
        double score;
        if(prevLabel == -1) // i.e. position == 0
        {
          score = initScores[label] + emisScores[0][label];
        }
        else
        {
          score = transScores[prevLabel][label] + emisScores[position][label];
        }

        // Adding 1 per mismatch makes Viterbi maximize model score plus Hamming loss.
        if(lossAugmentedInference && label != seqGold.labels[position]) score += 1;

        return score;
      };

      int[] labels = ViterbiAlgorithm.runViterbi(input.length(), input.totalNumLabels, scorer, true);
      return new SequenceStructure(input,labels);
    };
    if(!lossAugmentedInference) return inference;

    // The loss is the number of positions whose predicted label differs from gold.
    return new LossAugmentedInference<SequenceInstance<T>>() {
      // -1 marks that argmax has not run yet; a real loss is never negative.
      double loss = -1;

      @Override
      public double loss()
      {
        if(loss < 0) throw new RuntimeException("Not solved yet!");
        return loss;
      }

      @Override
      public Structure<SequenceInstance<T>> argmax() throws Exception
      {
        SequenceStructure<T> predicted = (SequenceStructure<T>) inference.argmax();
        int[] gold = ((SequenceStructure<T>) goldStructure).labels;
        loss = 0;
        // Hamming loss: gold [0,1,2] against predicted [0,2,2] gives 1.
        for(int i=0; i<gold.length; i++) if(predicted.labels[i] != gold[i]) loss++;
        return predicted;
      }
    };
  }

  private double[][] getEmissionScores(Vector weights, SequenceInstance<T> sequence)
  {
    // Indexed [position][label]; length*totalNumLabels dot products.
    double[][] res = new double[sequence.length()][sequence.totalNumLabels];
    for(int i=0; i<sequence.length(); i++)
    {
      for(int c=0; c<sequence.totalNumLabels; c++)
      {
        res[i][c] = weights.dot(sequence.getEmissionFeatureVectorAt(i, c));
      }
    }

    return res;
  }

  private double[][] getTransitionScores(Vector weights, SequenceInstance<T> instance)
  {
    // Indexed [previous label][label] and independent of position, so one table serves every step.
    double[][] res = new double[instance.totalNumLabels][instance.totalNumLabels];
    for(int cPrev=0; cPrev<instance.totalNumLabels; cPrev++)
    {
      for(int c=0; c<instance.totalNumLabels; c++)
      {
        res[cPrev][c] = weights.dot(instance.getTransitionFeatureVectorAt(cPrev,c));
      }
    }

    return res;
  }

  private double[] getInitialScores(Vector weights, SequenceInstance<T> instance)
  {
    double[] res = new double[instance.totalNumLabels];
    for(int c=0; c<instance.totalNumLabels; c++)
    {
      // The initial feature vector is one-hot, so each score is the weight at that label's slot in
      // the initial section.
      res[c] = instance.getInitialFeatureVector(c).dot(weights);
    }

    return res;
  }
}
