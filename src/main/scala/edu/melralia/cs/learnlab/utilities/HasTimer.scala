/*
 * Runs a by-name computation once and returns its result with the elapsed wall-clock milliseconds.
 */
package edu.melralia.cs.learnlab.utilities

trait HasTimer {
  def timeMilli[S](f: => S): (S, Long) = {
    val start = java.lang.System.currentTimeMillis
    val output = f
    val end = java.lang.System.currentTimeMillis
    (output, end - start)
  }
}
object Timer extends HasTimer
