/*
 * Trains a Model on a Dataset, starting from a given initial Model.
 */
package edu.melralia.cs.learnlab.core.learning

trait Learner[InputType] {
  def learn(problem: Dataset[InputType], init: Model): Model
}
