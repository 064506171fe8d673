package edu.melralia.cs.learnlab.jstruct.sequence;

import edu.melralia.cs.learnlab.jstruct.core.DenseVector;
import edu.melralia.cs.learnlab.jstruct.core.SparseVector;
import edu.melralia.cs.learnlab.jstruct.core.Structure;
import edu.melralia.cs.learnlab.jstruct.core.Vector;

/**
 * Represents a sequence (labeled) output, as well as the feature functions that are used to score
 * that output (and the corresponding input). The way the label sequence is stored here should
 * be synchronized with the way the inference engine represents sequences.
 */
public class SequenceStructure<T> implements Structure<SequenceInstance<T>>
{
  private final SequenceInstance<T> input; // sequence that we had as input
  public final int labels[]; // labeling of that sequence

  public SequenceStructure(SequenceInstance<T> input, int[] labels)
  {
    this.input = input;
    this.labels = labels;
    assert input.length() == labels.length;
    for(int label : labels) assert label >= 0 && label < input.totalNumLabels;
  }

  @Override
  public SequenceInstance<T> getInput()
  {
    return input;
  }

  @Override
  public Vector getFeatures()
  {
    Vector vec;
    // Sparse or dense is chosen from the first position's features, so at least one position is
    // required; labels[0] below needs it too.
    if(input.emissionFeatures[0] instanceof SparseVector) // sparse vectors
    {
      vec = new SparseVector(1);
    }
    else // otherwise, always return a dense vector.
    {
      int dims =
          /*emissions section*/ input.emissionFeatureDimensionality * input.totalNumLabels +
              /*transitions section*/ input.totalNumLabels * input.totalNumLabels +
              /*initial feature section*/ input.totalNumLabels;
      vec = new DenseVector(dims);
    }
    // These sums mirror the inference scorer, so this vector dotted with the weights equals the
    // path score without the loss term.
    for(int pos = 0; pos < input.length(); pos++)
    {
      vec.add(input.getEmissionFeatureVectorAt(pos, labels[pos]));
    }

    // A sequence of length n contributes n-1 transitions, while the initial feature is added
    // exactly once.
    for(int pos = 0; pos < input.length()-1; pos++)
    {
      vec.add(input.getTransitionFeatureVectorAt(labels[pos], labels[pos+1]));
    }

    vec.add(input.getInitialFeatureVector(labels[0]));

    return vec;
  }
}
