// Stand-in for the Gurobi optimizer's gurobi.GRBException (see GRB.java).
package gurobi;

public class GRBException extends Exception {
    public GRBException(String message) {
        super(message);
    }
}
