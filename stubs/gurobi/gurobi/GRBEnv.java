// Stand-in for the Gurobi optimizer's gurobi.GRBEnv (see GRB.java): holds the parameters a model
// starts with. Of them only TimeLimit has an ojAlgo counterpart; the others are kept and ignored.
package gurobi;

import java.util.EnumMap;
import java.util.Map;

public class GRBEnv {
    final Map<GRB.IntParam, Integer> intParams = new EnumMap<>(GRB.IntParam.class);
    final Map<GRB.DoubleParam, Double> doubleParams = new EnumMap<>(GRB.DoubleParam.class);

    public GRBEnv() {
        doubleParams.put(GRB.DoubleParam.TimeLimit, GRB.INFINITY);
    }

    GRBEnv(GRBEnv other) {
        intParams.putAll(other.intParams);
        doubleParams.putAll(other.doubleParams);
    }

    public void set(GRB.IntParam param, int value) throws GRBException {
        intParams.put(param, value);
    }

    public void set(GRB.DoubleParam param, double value) throws GRBException {
        doubleParams.put(param, value);
    }
}
