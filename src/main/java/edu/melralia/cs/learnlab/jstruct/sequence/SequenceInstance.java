package edu.melralia.cs.learnlab.jstruct.sequence;

import edu.melralia.cs.learnlab.jstruct.core.SparseVector;
import edu.melralia.cs.learnlab.jstruct.core.Vector;

import java.util.Arrays;

/**
 * Represents a sequence input, as well as the feature functions that are used to score
 * label sequences for this input.
 *
 * The full feature space is laid out as an emission section (one block of
 * emissionFeatureDimensionality per label), followed by a transition section
 * (totalNumLabels^2) and an initial-label section (totalNumLabels).
 */
public class SequenceInstance<T>
{
  public final T[] observations; // sequence that we want to label
  public final Vector[] emissionFeatures; // one feature vector per observation, independent of the label
  public final int emissionFeatureDimensionality;
  public final int totalNumLabels; // number of possible labels


  public SequenceInstance(T[] observations, Vector[] emissionFeatures, int emissionFeatureDimensionality, int totalNumLabels)
  {
    this.observations = observations;
    this.emissionFeatures = emissionFeatures;
    this.emissionFeatureDimensionality = emissionFeatureDimensionality;
    this.totalNumLabels = totalNumLabels;
    assert this.observations.length == this.emissionFeatures.length;
  }

  @Override
  public String toString()
  {
    return Arrays.toString(observations);
  }
  public int length()
  {
    return observations.length;
  }

  Vector getEmissionFeatureVectorAt(int pos, int label)
  {
    // With 4 emission dimensions and 3 labels this is 12 + 9 + 3 = 24, and label 2 is shifted by 2
    // * 4 = 8.
    int totalFeatureDimensionality = emissionFeatureDimensionality * totalNumLabels + totalNumLabels * totalNumLabels + totalNumLabels;
    // shift the observation's features into this label's block of the emission section
    return emissionFeatures[pos].cloneWithShift(label * emissionFeatureDimensionality, totalFeatureDimensionality);
  }
  Vector getInitialFeatureVector(int label)
  {
    // With the sizes above, the initial section starts at 12 + 9 = 21, so label 2 maps to index
    // 23.
    int initSectionIndex = ( /*emissionSection*/ emissionFeatureDimensionality * totalNumLabels +
        /*transitionSection*/ totalNumLabels * totalNumLabels  +
        /*initialSection*/ label
    );
    return new SparseVector(/*idxs*/new int[]{initSectionIndex}, /*vals*/new double[]{1});
  }
  Vector getTransitionFeatureVectorAt(int prevLabel, int label)
  {
    // Transitions start right after the emission section. With the sizes above, prevLabel 2 and
    // label 1 give index 12 + 5 = 17.
    int transitionSectionIndex = /*emissionSection*/emissionFeatureDimensionality*totalNumLabels + getTransitionId(prevLabel, label, totalNumLabels);
    return new SparseVector(/*idxs*/new int[]{transitionSectionIndex}, /*vals*/new double[]{1});
  }
  private int getTransitionId(int prevLabel, int label, int totalNumLabels)
  {
    // prevLabel varies fastest. With 3 labels, prevLabel 2 and label 1 give 1 * 3 + 2 = 5.
    return /*col*/label * totalNumLabels + /*row*/prevLabel;
  }
}
