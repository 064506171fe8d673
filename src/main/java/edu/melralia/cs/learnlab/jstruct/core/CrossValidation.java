package edu.melralia.cs.learnlab.jstruct.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Class that implements cross-validation routines.
 */
public class CrossValidation<InputType, Parameters> {

    private LoggingFacade log;
    private LearningExperiment<InputType, Parameters> learningExperiment;

    public CrossValidation(LearningExperiment<InputType, Parameters> learningExperiment, LoggingFacade log) {
        this.learningExperiment = learningExperiment;
        this.log = log;
    }

    /**
     * Performs n-fold cross-validation.
     *
     * @param dataset Dataset to use
     * @param parameters Learning parameters to be optimized
     * @param folds Number of cross-validation folds.
     * @return The Parameters object that maximizes the accuracy on the dataset.
     */
    public Parameters run(Dataset<InputType> dataset,
                          List<Parameters> parameters,
                          int folds) {
        // Ranks parameter settings by the fraction of correctly predicted labels on each held-out
        // fold.
        return run(dataset, parameters, folds, EvaluationRecord::accuracy);
    }

    /**
     * Performs n-fold cross-validation.
     *
     * @param dataset Dataset to use
     * @param parameters Learning parameters to be optimized
     * @param folds Number of cross-validation folds.
     * @param evaluateFor Metric to be used to evaluate the parameters. 
     * @return The Parameters object that maximizes the metric for the dataset.
     */
    public Parameters run(Dataset<InputType> dataset,
                          List<Parameters> parameters,
                          int folds,
                          Function<EvaluationRecord, Double> evaluateFor) {

        // split into cross validation folds
        List<CVSplit<InputType>> splits = getSplits(dataset, folds);

        // p is a Parameters object with the learning parameters
        Function<Parameters, Double> evaluateParams = p -> {
            log.info("Trying parameters: " + p.toString());
            // Folds of one setting run on a parallel stream, so this counter gives the order in
            // which folds start, not their position in splits.
            AtomicInteger i = new AtomicInteger(0);

            Function<CVSplit<InputType>,Double> f = new Function<CVSplit<InputType>, Double>() {
                @Override
                public Double apply(CVSplit<InputType> x) {
                    try {
                        // x contains training and test datasets for this fold
                        int foldNum = i.incrementAndGet();
                        log.info("Starting fold " + foldNum);

                        // run the learning experiment with the parameters p
                        EvaluationRecord record = learningExperiment.run(x.train, x.test, p);

                        // evaluate the record according to the evaluateFor function
                        double a = evaluateFor.apply(record);
                        log.info("Finished cv for fold " + foldNum + ". Performance = " + a);
                        return a;
                    } catch (Exception e) {
                        // LearningExperiment.run declares Exception, which Function.apply cannot
                        // throw. The unchecked wrapper aborts the stream and carries the cause.
                        throw new RuntimeException(e);
                    }
                }
            };
            // Each fold counts equally in the mean, even though the last fold may hold more
            // examples. Folds run in parallel inside the parallel loop over settings.
            Double avgA = splits.parallelStream().map(f).collect(Collectors.averagingDouble(x -> x));

            log.info("Finished cross validation for params: " + p + ". Average CV performance = " + avgA);
            return avgA;
        };

        // compute cross-validation for each parameter and save results
        List<Double> allA = parameters.parallelStream().map(evaluateParams).collect(Collectors.toList());

        double bestA = Double.NEGATIVE_INFINITY;
        Parameters bestParam = null;

        // determine the parameter that gives the best performance
        for (int i = 0; i < parameters.size(); i++) {
            // allA lines up with parameters by index because collect keeps encounter order, even
            // for a parallel stream.
            double a = allA.get(i);
            Parameters p = parameters.get(i);
            log.info(a + "\t" + p);
            // Strict comparison keeps the earliest of tied settings. A NaN score never wins, and
            // an empty parameter list returns null.
            if (a > bestA) {
                bestA = a;
                bestParam = p;
            }
        }

        log.info("Best parameters: " + bestParam);
        return bestParam;
    }

    // helper function that splits the data into train and test sets
    private List<CVSplit<InputType>> getSplits(Dataset<InputType> dataset, int folds) {
        // split into cross validation folds; the last fold takes the remainder
        int n = dataset.size();
        // Folds are contiguous index ranges in dataset order, with no shuffling. Example: n = 10,
        // folds = 3 gives foldSize 3 and test folds 0-2, 3-5, 6-9. With n < folds every fold but
        // the last is empty; folds = 0 fails on the division.
        int foldSize = n / folds;
        List<int[]> splitIndices = new ArrayList<>();
        int curr = 0;
        for (int i = 0; i < folds - 1; i++) {
            splitIndices.add(IntStream.range(curr, curr + foldSize).toArray());
            curr += foldSize;
        }
        splitIndices.add(IntStream.range(curr, n).toArray());

        // create the train and test sets (as dataset views)
        List<CVSplit<InputType>> splits = new ArrayList<>();
        for (int i = 0; i < folds; i++) {
            int[] test = splitIndices.get(i);
            // Training indices are the other folds concatenated in fold order, so train.length is
            // n - test.length.
            int[] train = new int[n - test.length];
            int j = 0;
            for (int k = 0; k < folds; k++) {
                if (k == i) continue;
                int[] x = splitIndices.get(k);
                System.arraycopy(x, 0, train, j, x.length);
                j += x.length;
            }

            CVDataset<InputType> trainDataset = new CVDataset<>(dataset, train);
            // Views share the original dataset. Splits are built once, and the same view objects
            // go to every parameter setting and fold run.
            CVDataset<InputType> testDataset = new CVDataset<>(dataset, test);
            splits.add(new CVSplit(trainDataset, testDataset));
        }

        return splits;
    }

    // represent the partition of the data into train and test sets
    private class CVSplit<T> {
        final Dataset<T> train, test;

        private CVSplit(Dataset<T> train, Dataset<T> test) {
            this.train = train;
            this.test = test;
        }
    }

    // this class implements a view of a dataset by using an array
    // of indices into the full dataset
    private class CVDataset<T> extends Dataset<T> {
        private final Dataset<T> original;
        /**
         * The array is held, not copied, so shuffle reorders it in place.
         */
        private int[] indices;

        CVDataset(Dataset<T> original, int[] indices) {
            this.original = original;
            this.indices = indices;
        }

        @Override
        // modify the view's index map to reshuffle the data
        public void shuffle(Random random) {
            // CVDataset contains indices, so we shuffle simply by shuffling the index array
            for (int i = indices.length-1; i > 0; i--) {
                // j is drawn from 0..i inclusive, the Fisher-Yates step that makes every
                // permutation equally likely.
                int j = random.nextInt(i+1);
                int tmp = indices[j];
                indices[j] = indices[i];
                indices[i] = tmp;
            }
        }

        @Override
        public int size() {
            return indices.length;
        }

        @Override
        // retrieve datum by looking up the original array's element
        public Structure<T> get(int i) {
            return original.get(indices[i]);
        }
    }
}
