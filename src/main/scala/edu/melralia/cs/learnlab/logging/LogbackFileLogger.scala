/*
 * Routes the program's Logger calls into a Logback file at dir/log.txt. Construction creates the
 * directory, removes every appender from the root logger and attaches one file appender, so root
 * output from then on goes only to that file. Messages map by level onto the matching SLF4J call,
 * while lists and tables are wrapped as indented Start/End blocks at info level.
 */
package edu.melralia.cs.learnlab.logging

import ch.qos.logback.classic.encoder.PatternLayoutEncoder
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.classic.{Logger => SLFLogger, LoggerContext}

import ch.qos.logback.core.FileAppender
import org.slf4j.LoggerFactory
import Logger._

class LogbackFileLogger(dir: String) extends Logger {

  private val inner: SLFLogger = LoggerFactory.getLogger(getClass).asInstanceOf[SLFLogger]
  val rootLogger = LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME).asInstanceOf[SLFLogger]

  // initialize runs during construction, after inner and rootLogger are assigned; moving this call
  // above them would leave those fields null.
  initialize(dir)

  // Creates the log directory and sends all root output to its log file
  private def initialize(dir: String): Unit = {
    import java.io.File
    if (!(new File(dir)).exists()) {
      (new File(dir)).mkdirs()
    }
    rootLogger.detachAndStopAllAppenders()

    rootLogger.addAppender(fileAppender(dir))
  }

  private def fileAppender(dir: String) = {
    val loggerContext = LoggerFactory.getILoggerFactory.asInstanceOf[LoggerContext]

    val fileAppender = new FileAppender[ILoggingEvent]()
    fileAppender.setContext(loggerContext)
    fileAppender.setName("output")
    fileAppender.setFile(dir + "/log.txt")

    val encoder = new PatternLayoutEncoder()
    encoder.setContext(loggerContext)
    encoder.setPattern("%level %d{HH:mm:ss} %msg%n")
    encoder.start()
    fileAppender.setEncoder(encoder)
    // The encoder is started before the appender, which needs a running encoder to write its
    // lines.
    fileAppender.start()
    fileAppender
  }

  /**
   * The message is trimmed and each line indented, e.g. "a\nb" with blockName X gives "Start
   * X\n\ta\n\tb\nEnd X".
   */
  private def blockMessage(blockName: String, msg: => Any): String = {
    val block = "\t"+msg.toString.trim.replaceAll("\n", s"\n\t")
    s"Start $blockName\n$block\nEnd $blockName"
  }

  @inline
  override def message[T](level: Logger.LogLevel)(msg: => T): Unit = level match {
    // The enabled check runs before msg.toString, so a by-name msg is never built for a disabled
    // level.
    case Debug   => if (inner.isDebugEnabled) inner.debug(msg.toString)
    case Info    => if (inner.isInfoEnabled) inner.info(msg.toString)
    case Warning => if (inner.isWarnEnabled) inner.warn(msg.toString)
    case Error   => if (inner.isErrorEnabled) inner.error(msg.toString)
  }

  @inline
  override def section(level: Int, title: String): Unit = message(Logger.Info)(title)

  @inline override def list[T](items: => List[T]): Unit = {
    val msg = "- "+items.map(_.toString).mkString("\n- ")
    inner.info(blockMessage("List", msg))
  }

  @inline
  override def table(elements: => Table): Unit = {
    // Tables are always written in org format
    inner.info(blockMessage("Table", elements.toOrg.mkString("\n")))
  }

}
