// Stand-in for the Gurobi optimizer's gurobi.GRBVar (see GRB.java): one column of a GRBModel.
package gurobi;

public class GRBVar {
    final GRBModel model;
    final int index;
    final String name;
    final double lb, ub, obj;
    final char type;

    GRBVar(GRBModel model, int index, double lb, double ub, double obj, char type, String name) {
        this.model = model;
        this.index = index;
        this.lb = lb;
        this.ub = ub;
        this.obj = obj;
        this.type = type;
        this.name = name;
    }

    public double get(GRB.DoubleAttr attr) throws GRBException {
        // Only X is answered here, while Gurobi also returns LB, UB, Obj and others.
        if (attr != GRB.DoubleAttr.X) throw new GRBException("Unknown variable attribute " + attr);
        return model.value(index);
    }
}
