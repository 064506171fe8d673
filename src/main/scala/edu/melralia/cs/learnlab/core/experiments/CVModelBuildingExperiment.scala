/*
 * Builds a model from the given options; when the cv flag is set, it first runs a parameter search
 * and builds with the parameters that search returns, keeping the model for later reads through
 * model.
 */
package edu.melralia.cs.learnlab.core.experiments

import edu.melralia.cs.learnlab.experiments._
import edu.melralia.cs.learnlab.core.learning._

/**
 * Trait that is intended to be applicable to any setting where 
 * you do learning.
 */
trait CVModelBuildingExperiment[InputType] 
    extends ModelBuildingExperiment[InputType]
    with CrossValidationExperiment[InputType] {

    val doCV =  addParameter('v', "cv", "Do cross-validation to find the learning params", false)

    /**
     * Stays None until run finishes building a model, so reading model before run yields None.
     */
    private var _model:Option[Model] = None

    override def run(dir:String, options:ParameterSet) {
        val best = if (options(doCV)) {
            runParameterSearch(dir, options, false)
        } else {
            options
        }

        _model = Some(runModelBuildingExperiment(dir, best))
    }

    def model = _model
}
