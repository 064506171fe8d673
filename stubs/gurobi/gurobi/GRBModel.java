// Stand-in for the Gurobi optimizer's gurobi.GRBModel (see GRB.java). It keeps the variables and
// linear constraints, and optimize() solves them as a mixed-integer linear program with ojAlgo's
// ExpressionsBasedModel, mapping ojAlgo's result state to the GRB status codes.
package gurobi;

import org.ojalgo.optimisation.Expression;
import org.ojalgo.optimisation.ExpressionsBasedModel;
import org.ojalgo.optimisation.Optimisation;
import org.ojalgo.optimisation.Variable;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class GRBModel {
    private static class Constr {
        final GRBLinExpr expr;
        final char sense;
        final double rhs;
        final String name;

        Constr(GRBLinExpr expr, char sense, double rhs, String name) {
            this.expr = expr;
            this.sense = sense;
            this.rhs = rhs;
            this.name = name;
        }
    }

    private final GRBEnv env;
    private final List<GRBVar> vars = new ArrayList<>();
    private final List<Constr> constrs = new ArrayList<>();
    // the irreducible infeasible subset found by computeIIS, or null
    private List<Constr> iis = null;
    private int sense = GRB.MINIMIZE;
    private int status = GRB.LOADED;
    private double[] solution = null;
    private double objVal;

    public GRBModel(GRBEnv env) throws GRBException {
        // The model works on its own copy of the environment.
        this.env = new GRBEnv(env);
    }

    public GRBEnv getEnv() {
        return env;
    }

    public void set(GRB.IntAttr attr, int value) throws GRBException {
        if (attr != GRB.IntAttr.ModelSense) throw new GRBException("Attribute " + attr + " cannot be set");
        sense = value;
    }

    public int get(GRB.IntAttr attr) throws GRBException {
        return attr == GRB.IntAttr.Status ? status : sense;
    }

    public double get(GRB.DoubleAttr attr) throws GRBException {
        if (attr != GRB.DoubleAttr.ObjVal) throw new GRBException("Attribute " + attr + " is a variable attribute");
        if (solution == null) throw new GRBException("No solution available");
        return objVal;
    }

    /**
     * Variables and constraints are part of the model as soon as they are added, so there is
     * nothing pending to flush.
     */
    public void update() throws GRBException {
    }

    public GRBVar[] getVars() {
        return vars.toArray(new GRBVar[0]);
    }

    public GRBVar[] addVars(double[] lb, double[] ub, double[] obj, char[] type, String[] names) throws GRBException {
        GRBVar[] added = new GRBVar[lb.length];
        for (int i = 0; i < lb.length; i++) {
            added[i] = new GRBVar(this, vars.size(), lb[i], ub[i], obj[i], type[i], names[i]);
            vars.add(added[i]);
        }
        return added;
    }

    public void addConstr(GRBLinExpr expr, char sense, double rhs, String name) throws GRBException {
        for (GRBVar v : expr.vars) {
            if (v == null || v.model != this) throw new GRBException("Constraint " + name + " uses a variable not in the model");
        }
        constrs.add(new Constr(expr, sense, rhs, name));
    }

    public void optimize() throws GRBException {
        long start = System.currentTimeMillis();
        double timeLimit = env.doubleParams.get(GRB.DoubleParam.TimeLimit);
        Optimisation.Result result = solve(constrs, timeLimit);
        Optimisation.State state = result.getState();

        solution = null;
        if (state.isOptimal()) {
            status = GRB.OPTIMAL;
        } else if (state == Optimisation.State.INFEASIBLE) {
            status = GRB.INFEASIBLE;
        } else if (state == Optimisation.State.UNBOUNDED) {
            status = GRB.UNBOUNDED;
        } else if (state.isFeasible()) {
            // a feasible but unproven solution: cut short by the time limit, or not proven optimal
            status = System.currentTimeMillis() - start >= timeLimit * 1000 ? GRB.TIME_LIMIT : GRB.SUBOPTIMAL;
        } else {
            status = GRB.NUMERIC;
        }
        if (state.isFeasible()) {
            solution = new double[vars.size()];
            for (int i = 0; i < solution.length; i++) solution[i] = result.doubleValue(i);
            objVal = result.getValue();
        }
    }

    private Optimisation.Result solve(List<Constr> constraints, double timeLimit) {
        ExpressionsBasedModel model = new ExpressionsBasedModel();
        if (timeLimit < GRB.INFINITY) {
            model.options.time_abort = (long) (timeLimit * 1000);
        }
        List<Variable> variables = new ArrayList<>();
        for (GRBVar v : vars) {
            Variable variable = model.addVariable(v.name).weight(v.obj);
            if (v.type == GRB.BINARY) {
                // binary() bounds the variable to 0 and 1, so lb and ub given for a BINARY
                // variable are ignored, unlike Gurobi, where for example lb 1 fixes it at 1.
                variable.binary();
            } else {
                if (v.lb > -GRB.INFINITY) variable.lower(v.lb);
                if (v.ub < GRB.INFINITY) variable.upper(v.ub);
                variable.integer(v.type == GRB.INTEGER);
            }
            variables.add(variable);
        }
        for (Constr c : constraints) {
            Expression expression = model.addExpression(c.name);
            for (int i = 0; i < c.expr.vars.size(); i++) {
                Variable variable = variables.get(c.expr.vars.get(i).index);
                // repeated variables in one expression add up
                expression.add(variable, c.expr.coeffs.get(i));
            }
            if (c.sense == GRB.EQUAL) expression.level(c.rhs);
            else if (c.sense == GRB.LESS_EQUAL) expression.upper(c.rhs);
            else expression.lower(c.rhs);
        }
        return sense == GRB.MAXIMIZE ? model.maximise() : model.minimise();
    }

    double value(int index) throws GRBException {
        if (solution == null) throw new GRBException("No solution available");
        return solution[index];
    }

    /**
     * Finds an irreducible infeasible subset of the constraints by deletion: a constraint is
     * dropped whenever the rest stays infeasible without it.
     */
    public void computeIIS() throws GRBException {
        if (status != GRB.INFEASIBLE) throw new GRBException("Cannot compute IIS on a model that is not infeasible");
        List<Constr> kept = new ArrayList<>(constrs);
        // Only constraints are dropped and tested, so variable bounds never enter the IIS as they
        // can in Gurobi's. A re-solve that ends in any state but INFEASIBLE, a timeout included,
        // keeps the constraint. For example, with x >= 2, x <= 1 and y >= 0, dropping y >= 0
        // leaves the model infeasible, so the IIS is the first two.
        for (Constr c : new ArrayList<>(kept)) {
            kept.remove(c);
            if (solve(kept, env.doubleParams.get(GRB.DoubleParam.TimeLimit)).getState() != Optimisation.State.INFEASIBLE) {
                kept.add(c);
            }
        }
        iis = kept;
    }

    /**
     * Writes the model in LP format; a file ending in .ilp gets only the constraints of the IIS
     * found by computeIIS.
     */
    public void write(String filename) throws GRBException {
        List<Constr> written = constrs;
        if (filename.endsWith(".ilp")) {
            if (iis == null) throw new GRBException("No IIS available: call computeIIS first");
            written = iis;
        }
        // Every name but .ilp gets LP text, whereas Gurobi picks the format from the suffix, .mps
        // for example.
        try (PrintWriter pw = new PrintWriter(filename)) {
            pw.println(sense == GRB.MAXIMIZE ? "Maximize" : "Minimize");
            StringBuilder objective = new StringBuilder(" obj:");
            for (GRBVar v : vars) objective.append(" ").append(term(v.obj, v));
            pw.println(objective);
            pw.println("Subject To");
            for (Constr c : written) {
                StringBuilder line = new StringBuilder(" " + c.name + ":");
                for (int i = 0; i < c.expr.vars.size(); i++) line.append(" ").append(term(c.expr.coeffs.get(i), c.expr.vars.get(i)));
                line.append(c.sense == GRB.EQUAL ? " = " : c.sense == GRB.LESS_EQUAL ? " <= " : " >= ").append(c.rhs);
                pw.println(line);
            }
            pw.println("Bounds");
            StringBuilder binaries = new StringBuilder(), generals = new StringBuilder();
            for (GRBVar v : vars) {
                if (v.type == GRB.BINARY) binaries.append(" ").append(v.name);
                else {
                    pw.println(" " + (v.lb > -GRB.INFINITY ? v.lb : "-inf") + " <= " + v.name + " <= " + (v.ub < GRB.INFINITY ? v.ub : "+inf"));
                    if (v.type == GRB.INTEGER) generals.append(" ").append(v.name);
                }
            }
            if (binaries.length() > 0) pw.println("Binaries\n" + binaries);
            if (generals.length() > 0) pw.println("Generals\n" + generals);
            pw.println("End");
        } catch (IOException e) {
            throw new GRBException("Cannot write " + filename + ": " + e.getMessage());
        }
    }

    private static String term(double coeff, GRBVar v) {
        return (coeff < 0 ? "- " + (-coeff) : "+ " + coeff) + " " + v.name;
    }

    /**
     * Discards the solution; variables and constraints stay.
     */
    public void reset() throws GRBException {
        status = GRB.LOADED;
        solution = null;
        iis = null;
    }

    /**
     * The stand-in holds nothing outside the Java heap, so there is nothing to release.
     */
    public void dispose() {
    }
}
