/*
 * Forwards jstruct solver log messages to this project's logger, one method per level, plus block
 * start and end markers.
 */
package edu.melralia.cs.learnlab.core.inference.ilp

import edu.melralia.cs.learnlab.jstruct.core.LoggingFacade
import edu.melralia.cs.learnlab.logging.HasLogging

/**
 * Forward logging messages from jstruct to the HasLogging logger.
 */
private[inference] object InferenceLoggingFacade extends LoggingFacade with HasLogging{
  def info(s : String) = log.info(s)
  def warn(s : String) = log.warn(s)
  def error(s : String) = log.error(s)
  def debug(s : String) = log.debug(s)
  /**
   * Start and end markers both log as level-2 sections tagged with the block name.
   */
  def endBlock(name : String): Unit = log.section(2, s"End: ${name}")
  def startBlock(name : String): Unit = log.section(2, s"Start: ${name}")
}
