package edu.melralia.cs.learnlab.core.learning.sgd

import edu.melralia.cs.learnlab.core.learning.Model
import edu.melralia.cs.learnlab.logging.HasLogging

trait StepSizeFinder extends HasLogging {

  protected val initEta: Double = 1.0
  protected val maxHighEta = math.pow(2, 2)
  protected val minLowEta = math.pow(2, -5)
  protected val scaleFactor = 2.0

  /** Use Leon Bottou's heuristic for finding a suitable initial step size (learning rate).
    * @param verbose a boolean indicating whether the search should be verbose
    * @param train a curried function that maps an initial learning rate to a model (a candidate solution)
    * @param objective a function for computing the objective that the search should minimize.
    * @return a good learning rate for starting stochastic gradient descent.
    */
  def determineEta0(
    verbose: Boolean)(train: Double => Model)(objective: Model => Double): Double = {

    // The search starts from the pair (1, 2). hiEta stays exactly scaleFactor times loEta
    // throughout, so each step moves the pair by one power of two.
    var loEta = initEta
    var hiEta = loEta * scaleFactor

    if (verbose) {
      log.info("Searching for initial learning rate")
    }

    // The down loop can still evaluate 1/64 after passing 1/32. The up loop can still evaluate 8
    // after passing 4. Each evaluation is a full training run.

    var loCost = evaluateEta(loEta, verbose, train, objective)
    var hiCost = evaluateEta(hiEta, verbose, train, objective)

    // If the costs are equal or either is NaN, no loop runs and loEta is returned.
    if (loCost < hiCost) {
      // go down
      while (loCost < hiCost && loEta >= minLowEta) {
        hiEta = loEta
        hiCost = loCost
        loEta = hiEta / scaleFactor
        loCost = evaluateEta(loEta, verbose, train, objective)
      }
    } else if (hiCost < loCost) {
      // go up
      while (hiCost < loCost && hiEta <= maxHighEta) {
        loEta = hiEta
        loCost = hiCost
        hiEta = loEta * scaleFactor
        hiCost = evaluateEta(hiEta, verbose, train, objective)
      }
    }

    // On a tie, the lower rate wins.
    val eta = if (hiCost < loCost) hiEta else loEta

    if (verbose) {
      log.info(s"Initial learning rate = $eta")
    }

    eta
  }

  // Return the objective of the model trained with the given learning rate
  private def evaluateEta(eta: Double, verbose: Boolean,
    train: Double => Model, obj: Model => Double): Double = {
    if (verbose) {
      log.info(s"Evaluating learning rate = $eta")
    }
    val model = train(eta)
    val cost = obj(model)
    if (verbose) {
      log.info(s"Cost for learning rate $eta is $cost")
    }
    cost
  }

}
