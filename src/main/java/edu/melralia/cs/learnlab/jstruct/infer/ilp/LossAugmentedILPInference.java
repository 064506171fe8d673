/*
 * Loss-augmented ILP inference against a gold structure. Each variable the gold marks False gets
 * its objective weight raised by 1 before solving. After argmax, the loss counts variables the
 * gold marks True but the prediction marks False. Aux must match Aux on both sides, or argmax
 * throws.
 */
package edu.melralia.cs.learnlab.jstruct.infer.ilp;

import edu.melralia.cs.learnlab.jstruct.core.LoggingFacade;
import edu.melralia.cs.learnlab.jstruct.core.Structure;
import edu.melralia.cs.learnlab.jstruct.infer.LossAugmentedInference;

import java.util.ArrayList;
import java.util.List;

public class LossAugmentedILPInference<InputType> extends AbstractILPInference<InputType> implements LossAugmentedInference<InputType> {
    private final Structure<InputType> gold;
    private final ILPVariableGenerator<InputType> variableGenerator;
    private final LossHelper<InputType> lossHelper;
    /**
     * -1 marks that argmax has not run yet; loss throws until it has.
     */
    private double _loss = -1;
    /**
     * Names of every variable passed to the solver; computeLoss walks exactly these.
     */
    private List<String> variables = new ArrayList<>();

    public interface LossHelper<InputType> {
        ILPVariableLossOptions isSet(String variable, Structure<InputType> struct);
    }

    public enum ILPVariableLossOptions {True, False, Aux}

    public LossAugmentedILPInference(
            Structure<InputType> gold,
            LinearSolverFactory solverFactory,
            ILPVariableGenerator<InputType> variableGenerator,
            LossHelper<InputType> lossHelper,
            ILPOutputGenerator<InputType> outputGenerator,
            LoggingFacade logger
    ) {
        super(gold.getInput(), solverFactory, outputGenerator, logger);
        this.gold = gold;
        this.variableGenerator = variableGenerator;
        this.lossHelper = lossHelper;
    }

    protected void addVariables(LinearSolver solver, InputType input) {
        final List<InferenceVariable> variables = variableGenerator.variables(input);
        for (InferenceVariable variable : variables) {
            double lossAugmentation = 0;
            // E.g. weight 0.3 becomes 1.3 when the gold marks the variable False, and stays 0.3
            // otherwise.
            if (lossHelper.isSet(variable.name, gold) == ILPVariableLossOptions.False) {
                lossAugmentation = 1;
            }
            solver.addVariable(new InferenceVariable(variable.name, variable.coeff + lossAugmentation, variable.type));
            this.variables.add(variable.name);
        }
    }

    @Override
    public Structure<InputType> argmax() throws Exception {
        Structure<InputType> prediction = super.argmax();
        _loss = computeLoss(gold, prediction);
        return prediction;
    }

    /**
     * E.g. gold {T, T, F} against prediction {F, T, T} gives loss 1, since only the first is True
     * predicted False.
     */
    private double computeLoss(Structure<InputType> gold, Structure<InputType> prediction) {
        double loss = 0;
        for (String variable : variables) {
            final ILPVariableLossOptions goldSetting = lossHelper.isSet(variable, gold);
            final ILPVariableLossOptions predictSetting = lossHelper.isSet(variable, prediction);
            if (predictSetting == ILPVariableLossOptions.False && goldSetting == ILPVariableLossOptions.True) {
                loss += 1;
            } else if (predictSetting == ILPVariableLossOptions.Aux && goldSetting != ILPVariableLossOptions.Aux) {
                throw new RuntimeException("Invalid loss definition");
            } else if (goldSetting == ILPVariableLossOptions.Aux && predictSetting != ILPVariableLossOptions.Aux) {
                throw new RuntimeException("Invalid loss definition");
            }
        }
        return loss;
    }

    @Override
    public double loss() {
        if (_loss == -1) {
            throw new RuntimeException("Not solved yet!");
        }
        return _loss;
    }


}
