/*
 * Translates a queue of typed, weighted variables and linear constraints into a Gurobi model,
 * solves it, and keeps each variable's value for lookup by name. Callers queue variables with
 * addVariable and constraints with addConstraint(s). runSolver then moves the variables into the
 * model, with their weights as objective coefficients, builds each constraint from those
 * variables, and optimizes in up to two passes. The first pass runs without presolve under a short
 * limit; a second pass with presolve runs only if that limit was hit. Value getters throw until a
 * run ends optimal.
 */
package edu.melralia.cs.learnlab.jstruct.infer.ilp;

import edu.melralia.cs.learnlab.jstruct.core.LoggingFacade;
import edu.melralia.cs.learnlab.jstruct.core.SimpleConsoleLogger;

import gnu.trove.map.hash.TObjectDoubleHashMap;

import gurobi.GRB;
import gurobi.GRB.DoubleAttr;
import gurobi.GRB.DoubleParam;
import gurobi.GRB.IntAttr;
import gurobi.GRB.IntParam;
import gurobi.GRBEnv;
import gurobi.GRBException;
import gurobi.GRBLinExpr;
import gurobi.GRBModel;
import gurobi.GRBVar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static gurobi.GRB.IntParam.Presolve;
import static gurobi.GRB.IntParam.Threads;

public class GurobiSolver implements LinearSolver {
    // Caller can change this
    public static int timeoutLimit = 200;
    /**
     * Read only when the shared environment is first set up; the thread count is the smaller of
     * this and the available processors, e.g. 20 with 8 cores gives 8.
     */
    public static int maxNumThreadsToUse = 20;
    /**
     * Shared by all instances; every model is created from it.
     */
    private static GRBEnv ENV;
    /**
     * Guards the one-time setup of ENV across constructor calls.
     */
    private static boolean initialized = false;
    private final LoggingFacade logger;
    private GRBModel model;
    /**
     * This model's own environment; parameters set here steer this model's optimize calls.
     */
    private GRBEnv env;
    /**
     * Queued variables; runSolver moves them into the model and empties the list.
     */
    private List<InferenceVariable> inferenceVariables;
    private List<LinearConstraint> linearConstraints;
    /**
     * Maps each variable name from the last optimal run to its value; null after reset.
     */
    private TObjectDoubleHashMap<String> solution;
    private boolean isSolved;
    /**
     * Seconds allowed for the presolve-free first pass; zero or less skips that pass. The
     * constructor sets 30 and reset sets 100.
     */
    protected int noPreSolveTimeLimit;
    /**
     * Seconds allowed for the presolve pass.
     */
    private int timeLimit;
    private boolean isTimedOut;
    private boolean isUnsatisfied;
    private boolean maximize;
    /**
     * Silences solver output and caps threads. Node files start past 0.5 GB of node memory, and a
     * relative MIP gap of 1e-10 demands a near-exact optimum. Presolve is off and the time limit
     * comes from timeoutLimit; a GRBException becomes a RuntimeException.
     */
    private static void initializeGurobi() {
        try {
            ENV = new GRBEnv();
            ENV.set(IntParam.OutputFlag, 0);
            final int numThreads = Math.min(maxNumThreadsToUse, Runtime.getRuntime().availableProcessors());
            ENV.set(Threads, numThreads);
            ENV.set(DoubleParam.NodefileStart, 0.5);
            ENV.set(DoubleParam.MIPGap, 1e-10);
            ENV.set(Presolve, 0);
            ENV.set(DoubleParam.TimeLimit, timeoutLimit);
        } catch (GRBException e) {
            throw new RuntimeException(e);
        }
    }

    public GurobiSolver(LoggingFacade logger) {
        this.logger = logger;
        // Double-checked test so only the first constructor sets up ENV; later constructors reuse
        // it.
        if (!initialized) {
            synchronized (GurobiSolver.class) {
                if (!initialized) {
                    initializeGurobi();
                    initialized = true;
                }
            }
        }
        try {
            noPreSolveTimeLimit = 30;
            timeLimit = timeoutLimit;
            this.model = new GRBModel(ENV);
            this.env = model.getEnv();
            inferenceVariables = new ArrayList<>();
            linearConstraints = new ArrayList<>();
            isSolved = false;
        } catch (GRBException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only queues the variable; it reaches the model on the next runSolver.
     */
    public void addVariable(InferenceVariable variable) {
        inferenceVariables.add(variable);
        isSolved = false;
    }

    /**
     * Stores the flag for write and sets the model's objective sense at once; a GRBException ends
     * the process.
     */
    public void setMaximize(boolean maximize) {
        this.maximize = maximize;
        try {
            if (maximize) {
                model.set(IntAttr.ModelSense, GRB.MAXIMIZE);
            } else {
                model.set(IntAttr.ModelSense, GRB.MINIMIZE);
            }
        } catch (GRBException e) {
            e.printStackTrace();
            System.exit(-1);
        }
    }

    /**
     * Builds a constraint's left side by looking up each named variable in this run's map together
     * with its coefficient. The values fill two parallel arrays in the same key order, e.g. {x:2,
     * y:-1} becomes 2x - y.
     */
    private GRBLinExpr makeLinExpr(
            LinearConstraint linearConstraint,
            Map<String, GRBVar> varMap
    ) throws Exception {
        Set<String> keys = linearConstraint.variables();
        GRBVar[] grbVarArray = new GRBVar[keys.size()];
        double[] coeffs = new double[grbVarArray.length];
        int i = 0;
        for (String var : keys) {
            grbVarArray[i] = varMap.get(var);
            assert varMap.containsKey(var) : "The variable " + var + " is unknown. Have you added the variable?";
            coeffs[i] = linearConstraint.getVariableCoefficient(var);
            i++;
        }

        GRBLinExpr grbLinExpr = new GRBLinExpr();
        grbLinExpr.addTerms(coeffs, grbVarArray);
        isSolved = false;
        return grbLinExpr;
    }

    public void addConstraint(LinearConstraint constraint) {
        linearConstraints.add(constraint);
        isSolved = false;
    }

    public void addConstraints(List<LinearConstraint> constraints) {
        linearConstraints.addAll(constraints);
        isSolved = false;
    }

    public int numVariables() {
        return inferenceVariables.size();
    }

    public void runSolver() throws Exception {
        final boolean someVariables = inferenceVariables.size() > 0;

        // Creates model variables from the queue; the map holds only variables queued since the
        // last run.
        Map<String, GRBVar> variables = createILPObjective();

        // Gurobi applies added variables lazily; update makes them visible to getVars on the next
        // line.
        if (someVariables) model.update();
        assert model.getVars().length > 0 : "Model has no variables!";

        // Constraints may name only variables present in this map.
        addConstraints(variables);

        isTimedOut = false;

        final long startTime = System.currentTimeMillis();

        // E.g. an optimum found in 5 s ends here; hitting the 30 s limit triggers the presolve
        // pass up to timeLimit.
        boolean timedOut = solveFirstPass();
        solveSecondPass(timedOut);
        // Only OPTIMAL counts; SUBOPTIMAL, or a time limit reached with a feasible point, still
        // leaves solved false.
        boolean solved = model.get(IntAttr.Status) == GRB.OPTIMAL;

        final long endTime = System.currentTimeMillis();
        logger.debug("Gurobi took " + (endTime - startTime) + "ms");
        isUnsatisfied = false;
        if (!solved) {
            int status = model.get(IntAttr.Status);
            logger.info("Gurobi returned with status code: " + status);
            if (status == GRB.TIME_LIMIT) {
                isTimedOut = true;
            }
            // On infeasibility an irreducible inconsistent subsystem is computed and written to
            // gurobi.ilp in the working directory.
            if (status == GRB.INFEASIBLE) {
                logger.info("Infeasable constraint set!");
                model.computeIIS();
                model.write("gurobi.ilp");
                logger.info("ILP information written to gurobi.ilp.");
                solved = false;
                isUnsatisfied = true;
            }
        }

        // Copies each variable's value (attribute X) out of the model into solution.
        if (solved) {
            solution = new TObjectDoubleHashMap<>();
            for (Map.Entry<String, GRBVar> entry : variables.entrySet()) {
                final String varName = entry.getKey();
                GRBVar variable = entry.getValue();
                solution.put(varName, variable.get(DoubleAttr.X));
            }
        }

        isSolved = solved;
    }

    private void solveSecondPass(boolean timedOut) throws GRBException {
        if (timedOut) {
            logger.debug("Trying presolve version of problem");
            // -1 lets Gurobi pick the presolve level automatically.
            env.set(Presolve, -1);
            env.set(DoubleParam.TimeLimit, timeLimit);
            model.optimize();
        }
    }

    private boolean solveFirstPass() throws GRBException {
        // Starts true, so a skipped first pass sends control to the presolve pass.
        boolean timedOut = true;
        if (noPreSolveTimeLimit > 0) {
            // Lets first try and see if we can do this fast
            env.set(Presolve, 0);
            env.set(DoubleParam.TimeLimit, noPreSolveTimeLimit);
            model.optimize();
            timedOut = model.get(IntAttr.Status) == GRB.TIME_LIMIT;
        }
        return timedOut;
    }

    private void addConstraints(Map<String, GRBVar> variables) throws Exception {
        for (LinearConstraint linearConstraint : linearConstraints) {
            GRBLinExpr lhs = makeLinExpr(linearConstraint, variables);
            model.addConstr(lhs, linearConstraint.sense, linearConstraint.rhs, linearConstraint.name);
        }
        // Clearing keeps these constraints from being added again on a later run.
        linearConstraints.clear();
    }

    /**
     * Boolean becomes binary in [0,1], and Real and Integer become unbounded continuous and
     * integer variables. Weights become objective coefficients, all added in one addVars call.
     * Names map to the returned variables by position.
     */
    private Map<String, GRBVar> createILPObjective() throws GRBException {
        Map<String, GRBVar> variables = new HashMap<>();

        if (inferenceVariables.size() == 0) {
            return variables;
        }

        double[] objective = new double[inferenceVariables.size()];
        double[] lowerBounds = new double[inferenceVariables.size()];
        double[] upperBounds = new double[inferenceVariables.size()];
        char[] types = new char[inferenceVariables.size()];
        String[] names = new String[inferenceVariables.size()];

        int k = 0;
        for (InferenceVariable variable : inferenceVariables) {
            objective[k] = variable.coeff;
            if (variable.type == InferenceVariable.VariableType.Boolean) {
                types[k] = GRB.BINARY;
                lowerBounds[k] = 0.0;
                upperBounds[k] = 1.0;
            } else if (variable.type == InferenceVariable.VariableType.Real) {
                types[k] = GRB.CONTINUOUS;
                lowerBounds[k] = -GRB.INFINITY;
                upperBounds[k] = GRB.INFINITY;
            } else {
                assert variable.type == InferenceVariable.VariableType.Integer;
                lowerBounds[k] = -GRB.INFINITY;
                upperBounds[k] = GRB.INFINITY;
                types[k] = GRB.INTEGER;
            }
            names[k] = variable.name;
            k++;
        }

        GRBVar[] gurobiVars = model.addVars(lowerBounds, upperBounds, objective, types, names);
        for (int i = 0; i < names.length; i++) {
            variables.put(names[i], gurobiVars[i]);
        }

        // Emptied so a later run does not add the same variables twice.
        inferenceVariables.clear();
        return variables;
    }

    /**
     * Returns whether or not the ilp was solved to
     * optimality.
     *
     * @return whether or not ilp was globally satisfied
     */

    public boolean solved() {
        return isSolved;
    }

    public boolean timedOut() {
        return isTimedOut;
    }

    public boolean unsatisfied() {
        return isUnsatisfied;
    }

    /**
     * Thresholds the stored value, e.g. 0.9999 gives true and 0.0001 gives false.
     */
    public boolean getBooleanValue(String var) throws Exception {
        return getRealValue(var) > 0.5;
    }

    /**
     * Throws before any optimal run; a name absent from solution yields the map's no-entry value.
     */
    public double getRealValue(String var) throws Exception {
        if (!this.isSolved) {
            throw new Exception("ILP not yet solved!");
        }
        return solution.get(var);
    }

    /**
     * Rounds to the nearest integer, e.g. 2.6 gives 3 and -1.5 gives -1.
     */
    public int getIntegerValue(String var) throws Exception {
        return (int) Math.round(getRealValue(var));
    }

    /**
     * Drops solution state, the queues and the stored values, and lengthens the first pass to 100
     * s. Variables and constraints already moved into the model by an earlier run are not removed
     * here.
     */
    public void reset() {
        try {
            model.reset();
            inferenceVariables.clear();
            linearConstraints.clear();
            solution = null;
            isSolved = false;
            noPreSolveTimeLimit = 100;
        } catch (GRBException e) {
            e.printStackTrace();
            System.exit(-1);
        }
    }

    /**
     * Prints the queued objective, constraints and variable types in a readable form.
     */
    public void write(StringBuffer buf) {
        if (maximize) {
            buf.append("max");
        } else {
            buf.append("min");
        }
        // Covers only queued variables; after runSolver the list is empty, so only headers print.
        int count = inferenceVariables.size();
        for (int i = 0; i < count; i++) {
            double co = inferenceVariables.get(i).coeff;
            buf.append(" ");
            if (co >= 0) {
                buf.append("+");
            }
            buf.append(co);
            buf.append(" ");
            // Terms are named by queue index, not by the variable's own name, e.g. weight 0.1 at
            // index 0 prints " +0.1 x_0".
            buf.append("x_" + i);
        }
        buf.append("\nConstraints:\n");
        for (LinearConstraint constraint : linearConstraints) {
            buf.append(constraint.toString() + "\n");
        }
        buf.append("Binary variables ");
        for (int i = 0; i < count; i++) {
            if (inferenceVariables.get(i).type == InferenceVariable.VariableType.Boolean) {
                buf.append("x_" + i + " ");
            }
        }
        buf.append("\n");
        buf.append("Integer variables ");
        for (int i = 0; i < count; i++) {
            if (inferenceVariables.get(i).type == InferenceVariable.VariableType.Integer) {
                buf.append("x_" + i + " ");
            }
        }
        buf.append("\n");
        buf.append("Real variables ");
        for (int i = 0; i < count; i++) {
            if (inferenceVariables.get(i).type == InferenceVariable.VariableType.Real) {
                buf.append("x_" + i + " ");
            }
        }
        buf.append("\n");
    }

    /**
     * Reads ObjVal only after an optimal run, otherwise throws.
     */
    public double objectiveValue() throws Exception {
        if (isSolved) {
            return model.get(DoubleAttr.ObjVal);
        } else {
            throw new Exception("ILP not solved! Cannot get objective yet.");
        }
    }

    /**
     * Maps the model's status code to a readable message.
     */
    public String getModelStatus() throws Exception {
        final int status = model.get(IntAttr.Status);
        if (status == GRB.LOADED) {
            return "Model is loaded, but no solution information is available.";
        }
        if (status == GRB.OPTIMAL) {
            return "Model was solved to optimality (subject to tolerances), and an optimal solution is available.";
        }
        if (status == GRB.INFEASIBLE) {
            return "Model was proven to be infeasible.";
        }
        if (status == GRB.INF_OR_UNBD) {
            return "Model was proven to be either infeasible or unbounded. To obtain a more definitive conclusion, set the DualReductions parameter to 0 and reoptimize.";
        }
        if (status == GRB.UNBOUNDED) {
            return "Model was proven to be unbounded. Important note: an unbounded status indicates the presence of an unbounded ray that allows the objective to improve without limit. It says nothing about whether the model has a feasible solution. If you require information on feasibility, you should set the objective to zero and reoptimize.";
        }
        if (status == GRB.CUTOFF) {
            return "Optimal objective for model was proven to be worse than the value specified in the Cutoff parameter. No solution information is available.";
        }
        if (status == GRB.ITERATION_LIMIT) {
            return "Optimization terminated because the total number of simplex iterations performed exceeded the value specified in the IterationLimit parameter, or because the total number of barrier iterations exceeded the value specified in the BarIterLimit parameter.";
        }
        if (status == GRB.NODE_LIMIT) {
            return "Optimization terminated because the total number of branch-and-cut nodes explored exceeded the value specified in the NodeLimit parameter.";
        }
        if (status == GRB.TIME_LIMIT) {
            return "Optimization terminated because the time expended exceeded the value specified in the TimeLimit parameter.";
        }
        if (status == GRB.SOLUTION_LIMIT) {
            return "Optimization terminated because the number of solutions found reached the value specified in the SolutionLimit parameter.";
        }
        if (status == GRB.INTERRUPTED) {
            return "Optimization was terminated by the user.";
        }
        if (status == GRB.NUMERIC) {
            return "Optimization was terminated due to unrecoverable numerical difficulties.";
        }
        if (status == GRB.SUBOPTIMAL) {
            return "Unable to satisfy optimality tolerances; a sub-optimal solution is available.";
        }
        // Any other status code gives an empty string.
        return "";
    }

    /**
     * Frees this model only; the shared ENV stays open for other solvers.
     */
    public void dispose() {
        model.dispose();
    }

    /**
     * Small demo: two weighted boolean variables, one constraint list from BooleanConstraints.or,
     * maximized and then printed.
     */
    public static void main(String[] args) throws Exception {
        SimpleConsoleLogger logger = new SimpleConsoleLogger();
        GurobiSolver solver = new GurobiSolver(logger);
        {
            solver.addVariable(new InferenceVariable("x_1", 0.1, InferenceVariable.VariableType.Boolean));
            solver.addVariable(new InferenceVariable("x_2", 0.2, InferenceVariable.VariableType.Boolean));
            solver.addConstraints(BooleanConstraints.or("x_1", "x_2"));
            solver.setMaximize(true);
            StringBuffer buf = new StringBuffer();
            solver.write(buf);
            System.out.println(buf);
            solver.runSolver();
            boolean x1 = solver.getBooleanValue("x_1");
            boolean x2 = solver.getBooleanValue("x_2");
            System.out.println("X1 = " + x1 + ", X2 = " + x2);
        }
    }
}
