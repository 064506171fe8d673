/*
 * Trains a linear weight vector over structures with perceptron updates, driven by the epoch loop
 * of EpochLearner, which calls initialize, then update for each dataset position, then
 * reachedStoppingCriterion after each epoch, and finally createOutput. For each example, update
 * picks the gold structure (through optional latent inference under the current weights), predicts
 * the best structure under the same weights, and moves the weights toward gold whenever the error
 * checker reports a mismatch. Two vectors are kept: w, used for prediction, and avg, which gathers
 * each update scaled by stats.exampleCount. createOutput combines them as w minus avg divided by
 * exampleCount, which gives averaged weights. Training needs an inference engine and an error
 * checker, and it stops early after an epoch with no updates.
 */
package edu.melralia.cs.learnlab.jstruct.learn;

import edu.melralia.cs.learnlab.jstruct.core.Dataset;
import edu.melralia.cs.learnlab.jstruct.core.DenseVector;
import edu.melralia.cs.learnlab.jstruct.core.LoggingFacade;
import edu.melralia.cs.learnlab.jstruct.core.Structure;
import edu.melralia.cs.learnlab.jstruct.core.Vector;
import edu.melralia.cs.learnlab.jstruct.infer.InferenceEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements standard, structured perceptron training, optionally providing a mechanism for
 * latent structured inference.
 */
public class StructuredPerceptron<InputType> extends EpochLearner<InputType, StructuredPerceptron.Parameters<InputType>, StructuredPerceptron.WeightPair> {
    /**
     * Options read on every update; inferenceEngine and structureErrorChecker start null and must
     * be set, or checkPrerequisites throws before training starts.
     */
    public static class Parameters<InputType> {
        public double learningRate = 0.01;
        public int numEpochs = 5;
        /**
         * update reports only when this is positive and an example reporter is set, at positions
         * divisible by it; zero or negative turns reporting off.
         */
        public int exampleReportCount = 1000;
        public boolean decayLearningRate = false;
        public Learner.EpochReporter<InputType> epochReporter = null;
        public Learner.ExampleReporter<InputType> exampleReporter = null;
        public InferenceEngine<InputType> inferenceEngine = null;
        public StructureErrorChecker<InputType> structureErrorChecker = null;
        // By default the gold structure is the example itself (no latent inference)
        public LatentInference<InputType> goldStructure = (structure, w) -> structure;

        @Override
        public String toString() {
            return "[Num epochs = " + numEpochs + ", learning rate = " + learningRate + ", decay learning rate? "
                    + decayLearningRate;
        }
    }

    /**
     * Builds a grid of 15 learning rates times 8 epoch counts, giving 120 parameter sets, all
     * without decay or per-example reporting and all sharing the same engine, checker and
     * gold-structure function.
     */
    public static <InputType> List<Parameters<InputType>> getStandardCVOptions(InferenceEngine<InputType> inferenceEngine, StructureErrorChecker<InputType> structureErrorChecker, LatentInference<InputType> goldStructure) {
        // Any non-positive count disables reporting, because update tests exampleReportCount > 0.
        int NEVER_REPORT = -1;
        double[] learningRates = new double[] {0.001, 0.005, 0.01, 0.05, 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1.0, 10.0};
        int[] numberEpochs = new int[] {5, 10, 15, 20, 25, 30, 50, 100};

        List<Parameters<InputType>> out = new ArrayList<>();
        for (double learningRate : learningRates) {
            for (int numEpochs : numberEpochs) {
                Parameters<InputType> p = new Parameters<>();
                p.exampleReportCount = NEVER_REPORT;
                p.learningRate = learningRate;
                p.decayLearningRate = false;
                p.inferenceEngine = inferenceEngine;
                p.structureErrorChecker = structureErrorChecker;
                p.goldStructure = goldStructure;
                p.numEpochs = numEpochs;
                out.add(p);
            }
        }
        return out;
    }

    /**
     * Same grid, with the gold structure taken as the example itself, so no latent inference is
     * done.
     */
    public static <InputType> List<Parameters<InputType>> getStandardCVOptions(InferenceEngine<InputType> inferenceEngine, StructureErrorChecker<InputType> structureErrorChecker) {
        return getStandardCVOptions(inferenceEngine, structureErrorChecker, (structure, w) -> structure);
    }

    /**
     * w is the working weight vector used for inference; avg holds the sum of updates, each scaled
     * by the example count at that moment, so createOutput can recover the average.
     */
    static class WeightPair {
        DenseVector w, avg;
    }

    public StructuredPerceptron(Random random, LoggingFacade log) {
        super(random, log);
    }

    public StructuredPerceptron(LoggingFacade log) {
        this(new Random(), log);
    }

    /**
     * A false result means no update for that example, so it alone decides what counts as a
     * mistake.
     */
    public interface StructureErrorChecker<InputType> {
        boolean hasError(Structure<InputType> gold, Structure<InputType> predicted);
    }

    /**
     * Receives the training example and the current weights w, and returns the structure that
     * update treats as gold.
     */
    public interface LatentInference<InputType> {
        Structure<InputType> apply(Structure<InputType> example, DenseVector weights);
    }

    @Override
    protected Learner.EpochReporter<InputType> getEpochReporter(Parameters<InputType> options) {
        return options.epochReporter;
    }

    @Override
    protected Learner.ExampleReporter<InputType> getExampleReporter(Parameters<InputType> options) {
        return options.exampleReporter;
    }

    @Override
    protected int getNumEpochs(Parameters<InputType> options) {
        return options.numEpochs;
    }

    @Override
    protected void update(WeightPair weights, Parameters<InputType> options, Statistics stats, Dataset<InputType> dataset, int pos) throws Exception {
        Structure<InputType> e = dataset.get(pos);
        Structure<InputType> gold = options.goldStructure.apply(e, weights.w);
        // Inference receives the chosen gold structure, not the raw example, so engines that read
        // the true label from their input, such as loss-augmented ones, see the latent choice.
        Structure<InputType> predicted = options.inferenceEngine.get(weights.w, gold).argmax();  // Best structure under the current weights

        if (options.structureErrorChecker.hasError(gold, predicted)) {
            // Get the error direction: gold - predicted
            Vector direction = gold.getFeatures().cloneVector();
            direction.subtract(predicted.getFeatures());

            double learningRate = getLearningRate(options, stats);

            weights.w.add(direction, learningRate);
            // Scaling by exampleCount is what lets createOutput subtract avg/exampleCount and
            // obtain the average of w over all examples seen.
            weights.avg.add(direction, learningRate * stats.exampleCount);

            // Read by reachedStoppingCriterion; an epoch that ends with zero here stops training.
            stats.numUpdatesInEpoch++;
        }

        // With exampleReportCount 1000 this reports at positions 0, 1000, 2000 and so on; the
        // reporter gets the gold, the prediction and the dataset size.
        if (options.exampleReportCount > 0 && options.exampleReporter != null && pos % options.exampleReportCount == 0) {
            options.exampleReporter.report(gold, predicted, pos, dataset.size());
        }
    }

    /**
     * w is a copy of the initial guess; avg starts at zero, as it holds only the scaled updates.
     */
    @Override
    protected WeightPair initialize(Vector initialGuess, Dataset<InputType> dataset, Parameters<InputType> options) {
        WeightPair out = new WeightPair();
        out.w = new DenseVector(initialGuess);
        out.avg = new DenseVector();
        return out;
    }

    @Override
    protected void checkPrerequisites(Parameters<InputType> options) throws Exception {
        // Both checks run before any update, since update dereferences these two fields on every
        // example.
        if (options.inferenceEngine == null) {
            log.error("Inference not specified!");
            throw new Exception("Inference not specified!");
        }

        if (options.structureErrorChecker == null) {
            log.error("Error function not specified for structured Perceptron!");
            throw new Exception("Error function not specified for structured Perceptron!");
        }
    }

    /**
     * With decay on, the rate shrinks with the running example count, for example 0.5 at
     * exampleCount 10 gives 0.05; otherwise the configured rate is used unchanged.
     */
    double getLearningRate(Parameters<InputType> options, Statistics stats) {
        double learningRate;
        if (options.decayLearningRate) {
            learningRate = options.learningRate / (stats.exampleCount);
        } else {
            learningRate = options.learningRate;
        }
        return learningRate;
    }

    @Override
    protected boolean reachedStoppingCriterion(Statistics stats, WeightPair weights, Dataset<InputType> dataset, Parameters<InputType> options) throws Exception {
        // Remaining epochs would make no updates, but they would still raise exampleCount, so that
        // count is added here to keep the averaging divisor right. For example, with 10 epochs,
        // epochId 4 and 100 examples, 600 is added.
        if (stats.numUpdatesInEpoch == 0) {
            // Account for the skipped epochs so the averaged weights stay correct
            log.info("No errors made. Stopping outer loop because learning is complete! Updating average weight vector.");
            int numEpochsLeft = options.numEpochs - stats.epochId;
            stats.exampleCount += numEpochsLeft * dataset.size();
            return true;
        } else {
            // Otherwise training continues until the epoch id reaches the configured number of
            // epochs.
            return stats.epochId >= options.numEpochs;
        }
    }

    @Override
    protected DenseVector createOutput(WeightPair weights, Statistics stats) {
        // Averaged output: w minus avg scaled by 1/exampleCount, using the final count, including
        // any skipped epochs added by the stopping test.
        DenseVector solution = new DenseVector(weights.w);
        solution.add(weights.avg, -1/((double)stats.exampleCount));
        return solution;
    }
}
