/*
 * Chooses hyperparameters by training with each candidate setting and scoring it on a validation
 * set. Candidate settings are tried in parallel, and sortAndReportBestParameters picks the result.
 */
package edu.melralia.cs.learnlab
package core.experiments

import core.features.Lexicon
import core.learning._
import experiments._

trait ValidationExperiment[InputType] extends ParameterFinderExperiment[InputType] {
  def validationSet(options: ParameterSet, featureLexicon: Lexicon, labelLexicon: Lexicon): Dataset[InputType]

  def findBestParameters(dir: String, params: ParameterSet, init: Model, featureLexicon: Lexicon, labelLexicon: Lexicon, settings: Seq[ParameterSet], verbose: Boolean = true): ParameterSet = {
    // The training and validation sets are loaded once from the base parameters and shared by
    // every setting.
    val train = trainingSet(params, featureLexicon, labelLexicon)
    val dev = validationSet(params, featureLexicon, labelLexicon)
    val results =
      settings.par.map { setting =>
        val parameterDescription = relevantParameters(setting)
        log.info(s"Trying setting ${parameterDescription}")
        val settingsResults = evaluateSetting(parameterDescription, dir, setting, init, train, dev, verbose)
        (setting, settingsResults)
      }.seq

    sortAndReportBestParameters(results)
  }
}
