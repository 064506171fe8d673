package edu.melralia.cs.learnlab.jstruct.core;

import edu.melralia.cs.learnlab.jstruct.infer.InferenceEngine;
import edu.melralia.cs.learnlab.jstruct.learn.Learner;

/**
 * A class representing an entire learning experiment.
 * More detail is provided in the documentation for
 * the .run(...) functions.
 *
 * @see Learner
 * @see InferenceEngine
 * @see StructureEvaluator
 */
public class LearningExperiment<InputType, Parameters> {
    private final Learner<InputType, Parameters> learner;
    private final InferenceEngine<InputType> inferenceEngine;
    private final StructureEvaluator<InputType> evaluator;

    private boolean verbose;
    private LoggingFacade log;

    /**
     * Creates a new learning experiment with the given learner,
     * inference engine, and evaluator.
     * 
     * @param learner Learner used to train the Model
     * @param inferenceEngine InferenceEngine used to predict the Structure with the highest score
     * @param evaluator Evaluates the quality of the model based on InferenceEngine predictions
     * @param log LoggingFacade used to print log messages
     */
    public LearningExperiment(Learner<InputType, Parameters> learner,
                              InferenceEngine<InputType> inferenceEngine,
                              StructureEvaluator<InputType> evaluator,
                              LoggingFacade log) {
        this.learner = learner;
        this.inferenceEngine = inferenceEngine;
        this.evaluator = evaluator;
        this.log = log;
        // Weight dumps are off by default; setVerbosity turns them on.
        this.verbose = false;
    }

    /**
     * Runs the learning experiment on the given training and testing
     * data. The Parameters object can be used by the Learner; for
     * example, it could store hyperparameters for learning.
     * 
     * @param trainingData Dataset used to train the Model
     * @param testingData Dataset used to evaluate the model after training
     * @param params Parameters object with the parameters used for learning
     * @return An EvaluationRecord for the trained model on the testing data. 
     */
    public EvaluationRecord run(Dataset<InputType> trainingData, Dataset<InputType> testingData,
                              Parameters params) throws Exception {

        // train the model
        log.info("Starting learning on " + trainingData.size() + " examples");
        // The learner sees only the training data; the test data reaches only the evaluator.
        // Exceptions from either step propagate to the caller.
        Vector trainedModel = learner.learn(trainingData, params);
        log.info("Finished training");
        // Logs the full weight vector through toString, which for a DenseVector lists every stored
        // entry.
        if (verbose) log.info("Weights: " + trainedModel.toString());

        // evaluate the model
        log.info("Evaluating on " + testingData.size() + " examples");
        // The inference engine is used only here, to produce predictions for evaluation.
        EvaluationRecord evalResult =  evaluator.evaluate(trainedModel, testingData, inferenceEngine);
        log.info("Finished evaluation");
        return evalResult;
    }

    public void setVerbosity(boolean v) {
        this.verbose = v;
    }
}
