/*
 * Turns a gold and a predicted label sequence into one EvaluationRecord by recording, for each
 * position, the pair of gold and predicted labels as strings. With a Lexicon each int label is
 * mapped through lookup; without one its decimal form is used.
 */
package edu.melralia.cs.learnlab.jstruct.sequence;

import edu.melralia.cs.learnlab.jstruct.core.EvaluationRecord;
import edu.melralia.cs.learnlab.jstruct.core.Lexicon;
import edu.melralia.cs.learnlab.jstruct.core.Structure;
import edu.melralia.cs.learnlab.jstruct.core.StructureEvaluator;

public class SequenceEvaluator<T> extends StructureEvaluator<SequenceInstance<T>>
{
  private final Lexicon lexicon;

  public SequenceEvaluator(Lexicon lexicon)
  {
    this.lexicon = lexicon;
  }

  public SequenceEvaluator()
  {
    // Without a lexicon, label 3 is recorded as "3".
    this(null);
  }

  @Override
  public EvaluationRecord evaluate(Structure<SequenceInstance<T>> gold, Structure<SequenceInstance<T>> predicted)
  {
    SequenceStructure seqGold = (SequenceStructure)gold;
    SequenceStructure seqPredicted = (SequenceStructure)predicted;

    assert seqGold.getInput().length() == seqPredicted.getInput().length();

    EvaluationRecord record = new EvaluationRecord();
    for(int i=0; i<seqGold.getInput().length(); i++)
    {
      record.record(
          lexicon == null ? seqGold.labels[i] + "" : lexicon.lookup(seqGold.labels[i]),
          lexicon == null ? seqPredicted.labels[i] + "" : lexicon.lookup(seqPredicted.labels[i])
      );
    }
    return record;
  }
}
