/*
 * Scores one multiclass prediction by recording the gold and predicted labels as a string pair in
 * a fresh EvaluationRecord. With a lexicon, the label ids are turned back into their names;
 * without one, the ids are written as decimal text.
 */
package edu.melralia.cs.learnlab.jstruct.multiclass;

import edu.melralia.cs.learnlab.jstruct.core.EvaluationRecord;
import edu.melralia.cs.learnlab.jstruct.core.Lexicon;
import edu.melralia.cs.learnlab.jstruct.core.Structure;
import edu.melralia.cs.learnlab.jstruct.core.StructureEvaluator;

public class MulticlassEvaluator<T> extends StructureEvaluator<MulticlassExample<T>> {
    private final Lexicon lexicon;

    public MulticlassEvaluator() {
        this(null); // No lexicon, no translations
    }

    public MulticlassEvaluator(Lexicon lexicon) {
        this.lexicon = lexicon;
    }

    @Override
    public EvaluationRecord evaluate(Structure<MulticlassExample<T>> gold, Structure<MulticlassExample<T>> predicted) {
        EvaluationRecord rec = new EvaluationRecord();
        // Both arguments must be MulticlassStructure instances, or the casts throw
        // ClassCastException.
        MulticlassStructure gCast = ((MulticlassStructure) gold), pCast = (MulticlassStructure) predicted;

        if (lexicon == null) {
            // Without a lexicon, label 3 is recorded as the string "3".
            rec.record(gCast.getLabel()+"", pCast.getLabel()+"");
        } else {
            rec.record(lexicon.lookup(gCast.getLabel()), lexicon.lookup(pCast.getLabel()));
        }
        return rec;
    }
}
