package edu.melralia.cs.learnlab.jstruct.sequence;

import edu.melralia.cs.learnlab.jstruct.core.MathUtils;

/**
 * Finds the highest scoring label sequence under a first-order model, where each label's
 * score depends only on its position and the previous label.
 *
 * When log is true, scores along a path are combined by addition; otherwise by multiplication.
 */
public class ViterbiAlgorithm
{
  /**
   * length must be at least 1, since backPointers needs length-1 rows. Labels range over
   * 0..labelAlphSize-1.
   */
  public static int[] runViterbi(int length, int labelAlphSize, Scorer scorer, boolean log)
  {
    double[][] bestScores = new double[length][labelAlphSize];
    // Row pos-1 holds, for each label at pos, its best previous label. Position 0 has no
    // predecessor, so it gets no row.
    int[][] backPointers = new int[length-1][labelAlphSize];

    for(int pos=0; pos<length-1; pos++)
    {
      for(int c=0; c<labelAlphSize; c++)
      {
        backPointers[pos][c] = -1;
      }
    }

    for(int c=0; c<labelAlphSize; c++)
    {
      bestScores[0][c] = scorer.score(0, c, -1);
    }
    for(int pos=1; pos<length; pos++)
    {
      for(int c=0; c<labelAlphSize; c++)
      {
        int argmaxPrevLabel = -1;
        double logScoreBest = Double.NEGATIVE_INFINITY;
        for(int prevLabel=0; prevLabel<labelAlphSize; prevLabel++)
        {
          double currLabelScore = scorer.score(pos, c, prevLabel);
          double prevBestScore = bestScores[pos-1][prevLabel];
          double logCandidateScore = log ?
              currLabelScore + prevBestScore :
              currLabelScore * prevBestScore;

          // The strict comparison keeps the lowest prevLabel on ties.
          if(logCandidateScore > logScoreBest)
          {
            logScoreBest = logCandidateScore;
            argmaxPrevLabel = prevLabel;
          }
        }

        bestScores[pos][c] = logScoreBest;
        backPointers[pos-1][c] = argmaxPrevLabel;
      }
    }

    // backtrack to recover optimal (argmax) labels.
    int[] bestLabels = new int[length];
    for(int i=0; i<bestLabels.length; i++) bestLabels[i] = -1;
    bestLabels[length-1] = MathUtils.argmax(bestScores[length-1]);
    // Walks back from the second-to-last position. For length 3, position 1 is filled from
    // position 2, then position 0 from position 1.
    for(int i=2; i<=length; i++)
    {
      int labelPos = length - i;
      int prevPos = length - i + 1;
      bestLabels[labelPos] = backPointers[labelPos][bestLabels[prevPos]];
    }

    return bestLabels;
  }

  public interface Scorer
  {
    // score of assigning currLabel at pos after prevLabel; prevLabel is -1 at the first position
    double score(int pos, int currLabel, int prevLabel);
  }
}
