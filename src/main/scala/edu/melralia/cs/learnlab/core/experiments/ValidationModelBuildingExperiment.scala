/*
 * When the validation flag is set, run first searches for parameters quietly, then builds the
 * model with the best setting. It keeps that model for later reads.
 */
package edu.melralia.cs.learnlab
package core.experiments

import core.learning.Model
import experiments.ParameterSet

trait ValidationModelBuildingExperiment[InputType] extends ModelBuildingExperiment[InputType] with ValidationExperiment[InputType] {
  val doValidation = addParameter('v', "validation", "Perform validation over the development set to determine hyper-parameters.", false)

  /**
   * Remains None until run has built a model.
   */
  private var _model: Option[Model] = None
  def model: Option[Model] = _model

  override def run(dir: String, options: ParameterSet): Unit = {
    val best = if(options(doValidation)) runParameterSearch(dir, options, verbose = false) else options
    _model = Some(runModelBuildingExperiment(dir, best))
  }

}
