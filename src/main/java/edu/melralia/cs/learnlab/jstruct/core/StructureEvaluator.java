package edu.melralia.cs.learnlab.jstruct.core;

import edu.melralia.cs.learnlab.jstruct.infer.InferenceEngine;

/**
 * Compares predicted structures with gold ones.
 */
public abstract class StructureEvaluator<T> {
    public abstract EvaluationRecord evaluate(Structure<T> gold, Structure<T> predicted);

    /**
     * Predicts every example of the dataset with the weights w and sums up the records.
     */
    public EvaluationRecord evaluate(Vector w, Dataset<T> data, InferenceEngine<T> engine) throws Exception {
        EvaluationRecord record = new EvaluationRecord();
        for (int i = 0; i < data.size(); i++) {
            Structure<T> gold = data.get(i);
            record.consolidate(evaluate(gold, engine.get(w, gold).argmax()));
        }
        return record;
    }
}
