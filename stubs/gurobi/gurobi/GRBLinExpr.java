// Stand-in for the Gurobi optimizer's gurobi.GRBLinExpr (see GRB.java): a sum of coefficient *
// variable terms.
package gurobi;

import java.util.ArrayList;
import java.util.List;

public class GRBLinExpr {
    final List<Double> coeffs = new ArrayList<>();
    final List<GRBVar> vars = new ArrayList<>();

    public void addTerms(double[] coeffs, GRBVar[] vars) throws GRBException {
        if (coeffs.length != vars.length) throw new GRBException("Term arrays differ in length");
        for (int i = 0; i < vars.length; i++) {
            this.coeffs.add(coeffs[i]);
            this.vars.add(vars[i]);
        }
    }
}
