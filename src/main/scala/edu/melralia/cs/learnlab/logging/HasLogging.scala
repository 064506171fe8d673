package edu.melralia.cs.learnlab.logging

import edu.melralia.cs.learnlab.utilities.Timer

/**
  * A trait that makes the log variable available and includes
  * helper methods like `withTimer`.
  */
trait HasLogging {
  // Make the log available to all mixin classes
  val log = LogDispatcher

  /**
   * Adds to the shared dispatcher, so every mixin class's output reaches this logger.
   */
  def registerLogger(logger: Logger): Unit = {
    log.register(logger)
  }

  /**
    * Prints to the log the amount of time it took to run the code in `f`.
    *
    * @param message A label for the timed code
    * @param f Any Scala code
    * @tparam S The return type of `f`
    * @return The output of the code in `f` after printing the time
    */
  def withTimer[S](message: String)(f: => S): S = {
    @inline
    val (output, time) = Timer.timeMilli {
      f
    }
    // Logged at Info; a higher level hides it.
    log.info(s"Time for $message: $time ms")
    output
  }

}
