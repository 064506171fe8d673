/*
 * Alternates two steps for a fixed number of outer iterations: each example's latent structure is
 * filled in by goldStructure under the current weights, then an inner SGDSVMLearner is trained on
 * the filled-in structures starting from those weights. Each inner result feeds the next round of
 * latent inference, and the last one is returned. The same Parameters object goes to every inner
 * run, so settings such as C, numEpochs and the rate estimation apply to each.
 */
package edu.melralia.cs.learnlab.jstruct.learn;

import edu.melralia.cs.learnlab.jstruct.core.Dataset;
import edu.melralia.cs.learnlab.jstruct.core.LoggingFacade;
import edu.melralia.cs.learnlab.jstruct.core.Structure;
import edu.melralia.cs.learnlab.jstruct.core.Vector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Learn latent SVM model using stochastic subgradient descent
 */
public class LatentSGDSVMLearner<InputType> extends Learner<InputType, LatentSGDSVMLearner.Parameters<InputType>> {

    private final SGDSVMLearner<InputType> innerLearner;

    public static class Parameters<T> extends SGDSVMLearner.Parameters<T>{
        /**
         * How many latent-inference and retraining rounds to run; at 0 or below, learn returns w
         * without any training.
         */
        public int numOuterIterations = 10;
    }

    public LatentSGDSVMLearner(Random random, LoggingFacade log) {
        super(random, log);
        // Shares this learner's Random and log.
        innerLearner = new SGDSVMLearner<>(random, log);
    }

    @Override
    public Vector learn(Dataset<InputType> examples, Parameters<InputType> parameters, Vector initVector) throws Exception {

        Vector w = initVector.cloneVector();
        for(int j = 0; j < parameters.numOuterIterations; j++) {
            log.startBlock("Outer epoch " + j);

            log.startBlock("Latent inference for outer epoch " + j);
            Dataset<InputType> latentStructureHallucianted = runLatentInference(examples, parameters, w);
            log.endBlock("Latent inference for outer epoch " + j);

            log.startBlock("SVM learning for outer epoch " + j);
            w = innerLearner.learn(latentStructureHallucianted, parameters, w);
            log.endBlock("SVM learning for outer epoch " + j);

            log.endBlock("Outer epoch " + j);
        }
        return w;
    }

    /**
     * Builds one filled-in structure per example in the input order and wraps the list in a
     * Dataset view; shuffle permutes only this list, leaving the input dataset's order unchanged,
     * and size matches because there is one entry per example.
     */
    private Dataset<InputType> runLatentInference(Dataset<InputType> examples, Parameters<InputType> parameters, Vector w)
    {
        List<Structure<InputType>> hallucianted = new ArrayList<>();
        for(int i = 0; i < examples.size(); i++)
        {
            Structure<InputType> example = examples.get(i);
            Structure<InputType> latentHallucined = parameters.goldStructure.apply(example, w);
            hallucianted.add(latentHallucined);
        }
        return new Dataset<InputType>(){
            @Override
            public void shuffle(Random random) {
                Collections.shuffle(hallucianted, random);
            }

            @Override
            public int size() {
                return examples.size();
            }

            @Override
            public Structure<InputType> get(int i) {
                return hallucianted.get(i);
            }
        };
    }
}
