/*
 * Base type for learners: holds the Random and log given at construction, declares learn, and
 * defines the callbacks an epoch loop reports progress to.
 */
package edu.melralia.cs.learnlab.jstruct.learn;

import edu.melralia.cs.learnlab.jstruct.core.Dataset;
import edu.melralia.cs.learnlab.jstruct.core.DenseVector;
import edu.melralia.cs.learnlab.jstruct.core.LoggingFacade;
import edu.melralia.cs.learnlab.jstruct.core.Structure;
import edu.melralia.cs.learnlab.jstruct.core.Vector;

import java.util.Random;

public abstract class Learner<Example, Parameters> {

    protected final Random random;
    protected final LoggingFacade log;

    public Learner(Random random, LoggingFacade log)
    {
        this.random = random;
        this.log = log;
    }

    public abstract Vector learn(Dataset<Example> examples, Parameters parameters, Vector initialVector) throws Exception;

    /**
     * Starts the three-argument learn from a newly constructed DenseVector.
     */
    public  Vector learn(Dataset<Example> examples, Parameters parameters) throws Exception {
        return learn(examples, parameters, new DenseVector());
    }


    /**
     * EpochLearner calls clearState then init(epochId) before each epoch; SGDSVMLearner.update
     * calls report on every exampleReportCount-th index.
     */
    public interface ExampleReporter<Example>
    {

        void report(Structure<Example> gold, Structure<Example> pred, int exampleCount, int totalNumExamples) throws Exception;

        void clearState();


        void init(int epochId);
    }

    /**
     * init runs once per learn call, clearState before each epoch, and report after each epoch
     * with the current weights.
     */
    public interface EpochReporter<Example>
    {

        void report(Dataset<Example> dataset, Vector weights, int currentEpoch, int maxEpochs) throws Exception;

        void clearState();

        void init();

    }

}
