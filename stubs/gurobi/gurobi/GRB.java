// Stand-in for the Gurobi optimizer's gurobi.GRB constants (the commercial solver is not served
// by any reachable registry). Only the members that jstruct's GurobiSolver uses are here; the
// solving itself is done by ojAlgo in GRBModel.
package gurobi;

public class GRB {
    // model status codes
    public static final int LOADED = 1;
    public static final int OPTIMAL = 2;
    public static final int INFEASIBLE = 3;
    public static final int INF_OR_UNBD = 4;
    public static final int UNBOUNDED = 5;
    public static final int CUTOFF = 6;
    public static final int ITERATION_LIMIT = 7;
    public static final int NODE_LIMIT = 8;
    public static final int TIME_LIMIT = 9;
    public static final int SOLUTION_LIMIT = 10;
    public static final int INTERRUPTED = 11;
    public static final int NUMERIC = 12;
    public static final int SUBOPTIMAL = 13;

    // objective senses
    public static final int MINIMIZE = 1;
    public static final int MAXIMIZE = -1;

    // variable types
    public static final char CONTINUOUS = 'C';
    public static final char BINARY = 'B';
    public static final char INTEGER = 'I';

    // constraint senses
    public static final char LESS_EQUAL = '<';
    public static final char GREATER_EQUAL = '>';
    public static final char EQUAL = '=';

    // bounds at or beyond this are unbounded
    public static final double INFINITY = 1e100;

    public enum IntParam { OutputFlag, Threads, Presolve }

    public enum DoubleParam { NodefileStart, MIPGap, TimeLimit }

    public enum IntAttr { ModelSense, Status }

    public enum DoubleAttr { X, ObjVal }
}
