/*
 * Trains a structured SVM by stochastic subgradient descent inside EpochLearner's loop. Each step
 * runs loss-augmented inference under the current weights, shrinks the weights by (1 - eta) and,
 * when the loss is positive, adds the gold-minus-predicted feature difference scaled by eta * C,
 * divided by the batch size for mini-batches. The working state is an SVMState whose w is changed
 * in place and handed out by createOutput. When estimateInitialLearningRate is set, initialize
 * first picks the starting rate by one-epoch trials on copies of the start weights, judged by the
 * SVM objective; stopping is by epoch count or by a small relative drop in that objective.
 */
package edu.melralia.cs.learnlab.jstruct.learn;

import edu.melralia.cs.learnlab.jstruct.core.Dataset;
import edu.melralia.cs.learnlab.jstruct.core.DenseVector;
import edu.melralia.cs.learnlab.jstruct.core.LoggingFacade;
import edu.melralia.cs.learnlab.jstruct.core.SparseVector;
import edu.melralia.cs.learnlab.jstruct.core.Structure;
import edu.melralia.cs.learnlab.jstruct.core.Vector;
import edu.melralia.cs.learnlab.jstruct.infer.Inference;
import edu.melralia.cs.learnlab.jstruct.infer.InferenceEngine;
import edu.melralia.cs.learnlab.jstruct.infer.LossAugmentedInference;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SGDSVMLearner<InputType> extends EpochLearner<InputType, SGDSVMLearner.Parameters<InputType>, SGDSVMLearner.SVMState> {

    public static <T> List<Parameters<T>> getStandardCVOptions(InferenceEngine<T> lossAugmentedInference, LearningRateUpdate learningRateUpdate) {
        // Uses the identity gold structure, so each example's own structure is the target.
        return getStandardCVOptions(lossAugmentedInference, learningRateUpdate, (in, w) -> in);
    }

    public static <T> List<Parameters<T>> getStandardCVOptions(InferenceEngine<T> lossAugmentedInference, LearningRateUpdate learningRateUpdate, double[] CGrid) {
        return getStandardCVOptions(lossAugmentedInference, learningRateUpdate, (in, w) -> in, CGrid);
    }

    public static <T> List<Parameters<T>> getStandardCVOptions(InferenceEngine<T> lossAugmentedInference, LearningRateUpdate learningRateUpdate, LatentInference<T> goldStructure)
    {
        // Exponents -7 to 0, so C runs from 2^-7 = 0.0078125 up to 2^0 = 1.
        return getStandardCVOptions(lossAugmentedInference, learningRateUpdate, goldStructure,
                new double[] {-7d, -6d, -5d, -4d, -3d, -2d, -1d, 0d});
    }

    /**
     * Each grid entry is an exponent: C = 2^power, so -3 gives 0.125. Every set shares the same
     * inference engine and gold-structure object, turns checkLoss off and keeps the other
     * defaults.
     */
    public static <T> List<Parameters<T>> getStandardCVOptions(InferenceEngine<T> lossAugmentedInference, LearningRateUpdate learningRateUpdate, LatentInference<T> goldStructure, double[] CGrid) {
        //standard grid of parameters
        List<Parameters<T>> res = new ArrayList<>();

        for(double power : CGrid) {
            Parameters<T> p = new Parameters<>();
            p.lossAugmentedInference = lossAugmentedInference;
            p.learningRateUpdate = learningRateUpdate;
            p.checkLoss = false;
            p.goldStructure = goldStructure;
            p.C = Math.pow(2, power);
            res.add(p);
        }
        return res;
    }

    /**
     * Working state of one learn call; gSquared is allocated only when the Adagrad rule is chosen.
     */
    protected static class SVMState{
        DenseVector w;
        //for AdaGrad update rule
        DenseVector gSquared;
    }

    public enum ConvergenceCriterion {
        Epochs,
        /**
         * Stop once the objective's relative drop between epochs falls below epsilon, ignoring
         * numEpochs.
         */
        RelativeErrorChange
    }

    public enum LearningRateUpdate{
        Adagrad,
        PEGASOS
    }

    public static class Parameters<T> {
        public EpochReporter<T> epochReporter = null;
        public ExampleReporter<T> exampleReporter = null;
        public InferenceEngine<T> lossAugmentedInference = null;
        public double initialLearningRate = 1;
        /**
         * Share of the training data the initial-rate search trains and scores on; the resulting
         * count is truncated, so 0.5 of 45 examples gives 22.
         */
        public double fractionOfExamplesToUseForInitialLearningRate = 1.0;
        public double C = 1;
        public ConvergenceCriterion convergenceCriterion = ConvergenceCriterion.Epochs;
        public int numEpochs = 20;
        public double epsilon = 0.001;
        /**
         * A size of 1 sends each epoch through the per-example update path instead.
         */
        public int miniBatchSize = 20;
        public boolean miniBatchInParallel = false;
        /**
         * update reports at indices that are multiples of this; 0 or less turns per-example
         * reporting off.
         */
        public int exampleReportCount = 1000;
        public LatentInference<T> goldStructure = (Structure<T> g, Vector w) -> g;
        public boolean checkLoss = true;
        public LearningRateUpdate learningRateUpdate = LearningRateUpdate.PEGASOS;
        public boolean estimateInitialLearningRate = true;

        @Override
        public String toString() {
            return "C = " + C;
        }
    }

    public interface LatentInference<InputType> {
        Structure<InputType> apply(Structure<InputType> input, Vector w);
    }


    public SGDSVMLearner(Random random, LoggingFacade log) {
        super(random, log);
    }

    public SGDSVMLearner(LoggingFacade log) {
        super(log);
    }

    @Override
    protected EpochReporter<InputType> getEpochReporter(Parameters<InputType> parameters) {
        return parameters.epochReporter;
    }

    @Override
    protected ExampleReporter<InputType> getExampleReporter(Parameters<InputType> parameters) {
        return parameters.exampleReporter;
    }

    @Override
    protected int getNumEpochs(Parameters<InputType> parameters) {
        return parameters.numEpochs;
    }

    /**
     * Splits the shuffled data into consecutive batches, so 45 examples with size 20 give batches
     * of 20, 20 and 5. exampleCount grows once per batch here, so the learning rate decays per
     * batch rather than per example, and no per-example reporting is done.
     */
    @Override
    protected void runEpoch(SVMState o, Dataset<InputType> examples, Parameters<InputType> parameters, Statistics stats) throws Exception {
        //special case for a size 1-mini-batch
        if(parameters.miniBatchSize == 1)
        {
            super.runEpoch(o, examples, parameters, stats);
        }
        else
        {
            //loop over examples in mini-batches of size mini-batch
            stats.numUpdatesInEpoch = 0;
            examples.shuffle(random);
            int i = 0;
            while(i < examples.size()) {
                List<Structure<InputType>> miniBatch = new ArrayList<>();

                // Advances i together with j, so the next batch starts where this one stopped.
                for(int j = 0; j < parameters.miniBatchSize && i < examples.size(); j++, i++)
                    miniBatch.add(examples.get(i));

                miniBatchUpdate(o, parameters, stats, miniBatch);
                stats.exampleCount++;

            }
        }
    }


    /**
     * Line search over powers of two, starting from 1 and 2, scoring each rate by the objective
     * after one trial epoch. If 1 scores lower it keeps halving while the smaller rate improves,
     * trying nothing below 2^-6; otherwise it keeps doubling while the larger improves, up to 2^6,
     * and returns the better of the last pair. Example: scores 10 at 1, 12 at 2, 8 at 0.5 and 9 at
     * 0.25 stop the halving and return 0.5; a tie at 1 and 2 returns 1.
     */
    private double findInitialLearningRate(DenseVector initW, Dataset<InputType> trainingExamples, Parameters<InputType> parameters) throws Exception {

        int subsampleSize = (int) (parameters.fractionOfExamplesToUseForInitialLearningRate * trainingExamples.size());

        // Every candidate is scored on this same subsample, which keeps their objectives
        // comparable.
        Dataset<InputType> subsample = trainingExamples.subsample(random, subsampleSize);

        double upRate = 2;
        double etaLow = 1;
        double etaUp = upRate * etaLow;
        double etaMax = Math.pow(2,5);
        double etaMin = Math.pow(2, -5);



        double valUp = evaluateEta(initW, etaUp, subsample, parameters);
        double valLow = evaluateEta(initW, etaLow, subsample, parameters);

        if(valLow < valUp) //decrease heuristic
        {
            while (valLow < valUp && etaLow >= etaMin) {
                etaUp = etaLow;
                valUp = valLow;

                etaLow = etaUp / upRate;
                valLow = evaluateEta(initW, etaLow, subsample, parameters);
            }
        }
        else //increase heuristic
        {
            while (valUp < valLow && etaUp <= etaMax) {
                etaLow = etaUp;
                valLow = valUp;

                etaUp = etaLow * upRate;
                valUp = evaluateEta(initW, etaUp, subsample, parameters);
            }
        }

        if(valUp < valLow)
            return etaUp;
        else
            return etaLow;
    }

    /**
     * Trains a copy of initW for one epoch at rate initEta with reporters off and the PEGASOS
     * rule, then returns the objective of the result. A fresh Statistics makes exampleCount start
     * at 1, so the first step uses exactly initEta.
     */
    private double evaluateEta(DenseVector initW, double initEta, Dataset<InputType> trainingExamples, Parameters<InputType> parameters) throws Exception {

        Parameters<InputType> tempParameters = new Parameters<>();
        tempParameters.epochReporter = null;
        tempParameters.exampleReporter = null;
        tempParameters.lossAugmentedInference = parameters.lossAugmentedInference;
        tempParameters.initialLearningRate = initEta;
        tempParameters.C = parameters.C;
        tempParameters.convergenceCriterion = parameters.convergenceCriterion;
        tempParameters.epsilon = parameters.epsilon;
        tempParameters.numEpochs = 1;
        tempParameters.miniBatchSize = parameters.miniBatchSize;
        tempParameters.miniBatchInParallel = true;
        tempParameters.goldStructure = parameters.goldStructure;
        tempParameters.checkLoss = parameters.checkLoss;
        tempParameters.learningRateUpdate = LearningRateUpdate.PEGASOS;

        SVMState state = new SVMState();
        // state.w is a copy of initW, so every candidate starts from the same weights and the
        // objective is computed on the copy after the trial epoch.
        state.w = new DenseVector(initW);

        // Calls EpochLearner's per-example loop directly, so the trial uses update for each
        // example whatever miniBatchSize is; it also calls shuffle on the subsample.
        super.runEpoch(state, trainingExamples, tempParameters, new Statistics());

        return getSVMObjectiveValue(state.w, trainingExamples, parameters);
    }

    /**
     * Computes every example's subgradient against the same w, before this batch changes it. Any
     * vector with zero squared norm is dropped, so numUpdatesInEpoch counts only nonzero
     * subgradients. The sum is then added with factor eta * C / batch size: batch 20, eta 0.1 and
     * C 1 give each subgradient weight 0.005.
     */
    private void miniBatchUpdate(SVMState state, Parameters<InputType> parameters, Statistics stats, List<Structure<InputType>> miniBatch) {

        Stream<Structure<InputType>> miniBatchStream = parameters.miniBatchInParallel ? miniBatch.parallelStream() : miniBatch.stream();
        List<Vector> miniBatchUpdates = miniBatchStream.map(inputStructure -> {
            try {

                Structure<InputType> goldStructure = parameters.goldStructure.apply(inputStructure, state.w);
                Inference<InputType> lossAugmentedInferenceResult = null;

                lossAugmentedInferenceResult = parameters.lossAugmentedInference.get(state.w, inputStructure);
                assert(lossAugmentedInferenceResult instanceof LossAugmentedInference<?>);

                //subgradient descent
                Structure<InputType> predicted = lossAugmentedInferenceResult.argmax();
                double loss = ((LossAugmentedInference<?>)lossAugmentedInferenceResult).loss();

                if(parameters.checkLoss){
                    checkLoss(state, goldStructure, predicted, loss);
                }

                if(loss > 0)
                {
                    Vector subgradient = goldStructure.getFeatures().cloneVector();
                    subgradient.subtract(predicted.getFeatures());
                    return subgradient;

                }
                return new SparseVector(1); //zero vector
            } catch (Exception e) {
                // map cannot throw checked exceptions, so inference failures are rethrown wrapped
                // in a RuntimeException.
                throw new RuntimeException(e);
            }
        }).sequential().filter(v -> v.normSquared() > 0).collect(Collectors.toList());

        stats.numUpdatesInEpoch += miniBatchUpdates.size();

        //weight decay
        //weight decay formula is w <- (1 - learning rate) *w

        double eta = getLearningRate(state, parameters, stats);
        // Decay is applied once per batch, even when no subgradient survived the filter.
        state.w.scale(1 - eta);

        //compute the sum of the updates (we will add it to w but with a scaling later)
        SparseVector summedUpdates = new SparseVector(1);
        miniBatchUpdates.forEach(summedUpdates::add);


        if(parameters.learningRateUpdate == LearningRateUpdate.PEGASOS)
        {
            state.w.add(summedUpdates, eta * parameters.C / miniBatch.size());
        }
        else if(parameters.learningRateUpdate == LearningRateUpdate.Adagrad)
        {
        }

    }

    /**
     * Per-example step: takes the target from goldStructure under the current w, runs
     * loss-augmented inference on the input, decays w by (1 - eta), and only if the loss is
     * positive adds the (gold - predicted) features times eta * C.
     */
    @Override
    protected void update(SVMState o, Parameters<InputType> parameters, Statistics stats, Dataset<InputType> examples, int i) throws Exception {
        Structure<InputType> inputStructure = examples.get(i);

        Structure<InputType> goldStructure = parameters.goldStructure.apply(inputStructure, o.w);
        Inference<InputType> lossAugmentedInferenceResult = null;

        lossAugmentedInferenceResult = parameters.lossAugmentedInference.get(o.w, inputStructure);
        assert(lossAugmentedInferenceResult instanceof LossAugmentedInference<?>);

        //subgradient descent
        Structure<InputType> predicted = lossAugmentedInferenceResult.argmax();
        double loss = ((LossAugmentedInference<?>)lossAugmentedInferenceResult).loss();

        if(parameters.checkLoss){
            checkLoss(o, goldStructure, predicted, loss);
        }

        // Read before runEpoch increments exampleCount, so the first example of a run gets
        // exampleCount 1.
        double eta = getLearningRate(o, parameters, stats);

        //weight decay
        //weight decay formula is w <- (1 - learning rate) *w
        o.w.scale(1 - eta);


        if(loss > 0)
        {

            Vector subgradient = goldStructure.getFeatures().cloneVector();
            subgradient.subtract(predicted.getFeatures());

            if(parameters.learningRateUpdate == LearningRateUpdate.PEGASOS)
            {
                o.w.add(subgradient, eta * parameters.C);
            }
            stats.numUpdatesInEpoch++;
        }

        // i is the position after shuffling; with the default 1000, indices 0, 1000, 2000 and so
        // on are reported.
        if(parameters.exampleReportCount > 0 && i % parameters.exampleReportCount == 0 && parameters.exampleReporter != null) {
            parameters.exampleReporter.report(goldStructure, predicted, i, examples.size());
        }

    }

    /**
     * Loss-augmented inference should return a structure whose score plus loss is at least the
     * gold score; a gold score strictly above it means the returned structure was not the
     * maximizer, so this throws with both scores and structures. Equal scores pass.
     */
    private void checkLoss(SVMState o, Structure<InputType> goldStructure, Structure<InputType> predicted, double loss) throws Exception {
        double goldScore = o.w.dot(goldStructure.getFeatures());
        double predictedScoreWithLoss = o.w.dot(predicted.getFeatures()) + loss;
        if(goldScore > predictedScoreWithLoss)
            throw new Exception("Possible bug in loss augmented inference. " +
                    "\nGold score = " + goldScore + "\npredicted score + loss = " + predictedScoreWithLoss + "\nloss = " + loss + "\ngold: " + goldStructure + "\npredicted: " + predicted + "\ninput: " + goldStructure.getInput());
    }

    /**
     * PEGASOS rate eta0 / (1 + eta0 * (t - 1) / C) with t = exampleCount. With eta0 = 1 and C = 1,
     * t = 1, 2, 3 give 1, 0.5 and 0.333; a rate of 1 makes the decay factor 1 - eta zero.
     */
    double getLearningRate(SVMState o, Parameters<InputType> parameters, Statistics stats)
    {
        if(parameters.learningRateUpdate == LearningRateUpdate.PEGASOS)
        {
            return parameters.initialLearningRate / (1.0 + parameters.initialLearningRate * (stats.exampleCount - 1) / parameters.C) ;
        }
        else if(parameters.learningRateUpdate == LearningRateUpdate.Adagrad)
        {
            throw new RuntimeException("Not implemented");
        }
        else throw new RuntimeException("Unreachable code!");
    }

    /**
     * Writes the chosen rate back into the caller's Parameters, so later runs with the same object
     * start from it, or search again if the flag stays set.
     */
    @Override
    protected SVMState initialize(Vector initW, Dataset<InputType> examples, Parameters<InputType> parameters) throws Exception {
        if(parameters.estimateInitialLearningRate) {
            parameters.initialLearningRate = findInitialLearningRate(new DenseVector(initW), examples, parameters);
            log.info("Initial learning rate = " + parameters.initialLearningRate);
        }

        SVMState res = new SVMState();
        // Built from initW again; the learning-rate search trained only copies of it.
        res.w = new DenseVector(initW);

        if(parameters.learningRateUpdate == LearningRateUpdate.Adagrad)
            res.gSquared = new DenseVector(initW.dimensionality());

        return res;
    }

    @Override
    protected DenseVector createOutput(SVMState svmState, Statistics stats) {
        // Returns the live weight vector, so an epoch reporter receives the same object that later
        // epochs keep changing in place.
        return svmState.w;
    }

    @Override
    protected void checkPrerequisites(Parameters<InputType> parameters) {

        // Checked at the start of learn, before initialize runs the rate search that needs
        // inference.
        if(parameters.lossAugmentedInference == null)
        {
            log.error("Inference not specified!");
            throw new RuntimeException("Inference not specified");
        }
    }

    /**
     * Replaces the default rule, so an epoch with no updates does not by itself stop training
     * here.
     */
    @Override
    protected boolean reachedStoppingCriterion(Statistics statistics, SVMState svm, Dataset<InputType> trainingData, Parameters<InputType> parameters) throws Exception {
        switch(parameters.convergenceCriterion)
        {
            case Epochs:
                return statistics.epochId >= parameters.numEpochs;
            case RelativeErrorChange:

                // The first call only records the objective and continues; later calls compute the
                // relative drop from the previous value, e.g. 100 then 99.95 gives 0.0005, below
                // the default 0.001, so training stops. A rising objective gives a negative drop
                // and also stops.
                log.info("Computing SVM objective after " + statistics.epochId + " epochs" );
                double svmObjective = getSVMObjectiveValue(svm.w, trainingData, parameters);
                log.info("Current SVM objective = " + svmObjective);

                if(statistics.miscStats.containsKey("objective"))
                {
                    double previousObjectiveValue = statistics.miscStats.get("objective");
                    statistics.miscStats.put("objective", svmObjective);
                    double relativeDecrease = (previousObjectiveValue - svmObjective) / previousObjectiveValue;
                    return relativeDecrease < parameters.epsilon;
                }
                else {
                    statistics.miscStats.put("objective", svmObjective);
                    return false;
                }
        }
        //should be unreachable
        throw new RuntimeException();
    }

    /**
     * Returns 0.5 * ||w||^2 plus C times the sum over all examples of w·pred + loss - w·gold,
     * where pred is the loss-augmented argmax for the target structure; the terms are summed, not
     * divided by the example count.
     */
    private double getSVMObjectiveValue(DenseVector w, Dataset<InputType> data, Parameters<InputType> parameters) throws Exception {
        double regularizationTerm = 0.5 * w.normSquared();

        double averagingTerm = 0.0;
        for(int i = 0; i < data.size(); i++)
        {
            Structure<InputType> example = data.get(i);
            Structure<InputType> gold = parameters.goldStructure.apply(example, w);
            LossAugmentedInference<InputType> lossAugmentedInferenceResult = (LossAugmentedInference<InputType>) parameters.lossAugmentedInference.get(w, gold);
            Structure<InputType> pred = lossAugmentedInferenceResult.argmax();
            averagingTerm += w.dot(pred.getFeatures()) + lossAugmentedInferenceResult.loss() - w.dot(gold.getFeatures());
        }

        return regularizationTerm + parameters.C * averagingTerm;
    }
}
