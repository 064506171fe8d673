package edu.melralia.cs.learnlab.logging

import scala.collection.mutable.ListBuffer
import Logger._

/**
  * Main logging class that allows for different logging
  * types like console and html files.
  */
private[logging] object LogDispatcher extends Logger {
  private var _logLevel: Logger.LogLevel = Logger.Info

  /**
    * Defines the lower bound of which messages to display.
    *
    * i.e. `setLevel(Logger.Warning)` will only display warnings and errors.
    *
    * @param level The lowest level that is displayed
    */
  def setLevel(level: Logger.LogLevel): Unit = {
    _logLevel = level
  }

  /**
   * Dispatch follows registration order; registering one logger twice delivers everything twice.
   */
  val loggers = ListBuffer[Logger]()

  /**
    * This method uses call-by-name parameters to avoid
    * the cost of constructing log messages that are
    * not going to be "admitted".  E.g.,
    *
    *    `message(Logger.Debug) { s"The value of x is $x" }`
    *
    * involves a string interpolation and conversion to string even if
    * only warnings are being logged.
    */
  override def message[T](level: LogLevel)(msg: => T): Unit = {
    // Only messages are filtered by level; sections, lists and tables always pass.
    if (level.value >= _logLevel.value) {
      if (loggers.isEmpty) {
        ConsoleLogger.message(level)(msg)
      } else {
        loggers.foreach {
          // msg stays unevaluated here, so each logger that prints it builds it again.
          _.message(level)(msg)
        }
      }
    }
  }

  override def section(level: Int, title: String): Unit = {
    if (loggers.isEmpty)
      ConsoleLogger.section(level, title)
    else
      loggers.foreach {
        _.section(level, title)
      }
  }

  override def list[T](items: => List[T]): Unit = {
    if (loggers.isEmpty) {
      ConsoleLogger.list(items)
    } else {
      loggers.foreach {
        _.list(items)
      }
    }
  }

  /**
   * elements is by-name too, so each logger rebuilds the table.
   */
  override def table(elements: => Table): Unit = {
    if (loggers.isEmpty)
      ConsoleLogger.table(elements)
    else
      loggers.foreach {
        _.table(elements)
      }
  }

  /**
    * Registers a new logger to send messages.
    */
  def register(l: Logger) = loggers += l

  /////////////////////////////////////////////////////////////
  override def series[T](xName: String, yName: String, key: T, value: Double) = {
    // Unlike the methods above, these have no console fallback: with no loggers registered they do
    // nothing.
    loggers.foreach {
      _.series(xName, yName, key, value)
    }
  }

  override def heatmap(rowLabels: => Seq[String],
              columnLabels: => Seq[String],
              elements: => Array[Array[Double]]): Unit = {
    loggers.foreach {
      _.heatmap(rowLabels, columnLabels, elements)
    }
  }

  override def finalizeLog(): Unit = {
    loggers.foreach {
      _.finalizeLog()
    }
  }

}
