/*
 * Runs a generic epoch-based training loop: learn checks the parameters, builds a subclass-defined
 * working state from the initial vector, runs epochs until reachedStoppingCriterion says stop, and
 * turns the state into a DenseVector. One Statistics object is shared by every epoch of a call, so
 * exampleCount keeps growing across epochs while runEpoch resets numUpdatesInEpoch. Subclasses
 * supply the per-example update, state creation, output conversion and reporters.
 */
package edu.melralia.cs.learnlab.jstruct.learn;

import edu.melralia.cs.learnlab.jstruct.core.Dataset;
import edu.melralia.cs.learnlab.jstruct.core.DenseVector;
import edu.melralia.cs.learnlab.jstruct.core.LoggingFacade;
import edu.melralia.cs.learnlab.jstruct.core.Vector;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public abstract class EpochLearner<Example, Params, OutputType> extends Learner<Example, Params> {

    public EpochLearner(Random random, LoggingFacade log)
    {
        super(random, log);
    }

    public EpochLearner(LoggingFacade log)
    {
        super(new Random(), log);

    }

    /**
     * Counters shared by the loop and the subclass hooks for one learn call; exampleCount starts
     * at 1, so a rate formula that uses exampleCount - 1 sees 0 on the first step.
     */
    protected static class Statistics{
        int exampleCount = 1;
        int numUpdatesInEpoch = 0;
        int epochId = 0;
        /**
         * Free-form values a stopping criterion can keep between epochs, such as the previous
         * objective.
         */
        Map<String, Double> miscStats = new HashMap<>();
    }

    @Override
    public Vector learn(Dataset<Example> examples, Params parameters, Vector initVector) throws Exception {
        checkPrerequisites(parameters);

        log.startBlock("Learning loop");
        long startTime = System.currentTimeMillis();

        OutputType output = initialize(initVector, examples, parameters);
        Statistics stats = new Statistics();

        int numEpochs = getNumEpochs(parameters);
        EpochReporter<Example> epochReporter = getEpochReporter(parameters);
        ExampleReporter<Example> exampleReporter = getExampleReporter(parameters);

        if(epochReporter != null)
            epochReporter.init();

        // A do-while, so at least one epoch runs even if getNumEpochs returns 0.
        do
        {
            if(epochReporter != null)
                epochReporter.clearState();

            if(exampleReporter != null)
            {
                exampleReporter.clearState();
                exampleReporter.init(stats.epochId);
            }

            log.startBlock("Epoch " + stats.epochId);

            long epochStartTime = System.currentTimeMillis();
            runEpoch(output, examples, parameters, stats);
            long epochEndTime = System.currentTimeMillis();

            log.info("Number of updates in epoch: " + stats.numUpdatesInEpoch);
            log.info("Epoch took " + (epochEndTime - epochStartTime)+ "ms");


            if(epochReporter != null){
                // Called before epochId is incremented, so the reporter gets the zero-based index
                // of the epoch just finished.
                epochReporter.report(examples, createOutput(output, stats), stats.epochId, numEpochs);
            }

            log.endBlock("Epoch " + stats.epochId);

            // Incremented before the stopping check, so epochId there counts finished epochs: with
            // 3 epochs the check sees 1, 2, 3 and stops after the third.
            stats.epochId++;
        }while(!reachedStoppingCriterion(stats, output, examples, parameters));


        log.info("Reached stopping criterion");
        DenseVector result = createOutput(output, stats);

        long endTime = System.currentTimeMillis();
        log.info("Total learning time: " + (endTime - startTime) + "ms");
        log.endBlock("Learning loop");
        return result;
    }

    /**
     * Calls shuffle on the dataset with the learner's Random, then calls update for each index in
     * order; exampleCount is never reset here, so it counts examples over all epochs.
     */
    protected void runEpoch(OutputType o, Dataset<Example> examples, Params parameters, Statistics stats) throws Exception {
        stats.numUpdatesInEpoch = 0;
        examples.shuffle(random);
        //loop over examples
        for(int i = 0; i < examples.size(); i++) {
            update(o, parameters, stats, examples, i);
            stats.exampleCount++;
        }
    }

    abstract protected ExampleReporter<Example> getExampleReporter(Params parameters);

    abstract protected EpochReporter<Example> getEpochReporter(Params parameters);

    abstract protected int getNumEpochs(Params parameters);

    abstract protected void update(OutputType o, Params parameters, Statistics stats, Dataset<Example> examples, int i) throws Exception;

    /**
     * Default rule: stop early once an epoch makes no updates, otherwise after getNumEpochs
     * finished epochs.
     */
    protected boolean reachedStoppingCriterion(Statistics stats, OutputType o, Dataset<Example> trainingData, Params parameters) throws Exception {
        if(stats.numUpdatesInEpoch == 0){
            log.info("No errors made. Stopping outer loop because learning is complete!");
            return true;
        }
        else {

            return stats.epochId >= getNumEpochs(parameters);
        }
    }

    abstract protected OutputType initialize(Vector initVector, Dataset<Example> examples, Params parameters) throws Exception;

    abstract protected DenseVector createOutput(OutputType o, Statistics stats);

    abstract protected void checkPrerequisites(Params parameters) throws Exception;
}
