/*
 * Declares a logging interface whose implementations supply `message`, `list`, `table` and
 * `section`, while the level shortcuts, `series` and `heatmap` are built from those. The shortcuts
 * pass their text by name into `message` with a fixed level. `LogLevel` singletons pair a printed
 * name with a numeric rank from 0 for debug to 3 for error.
 */
package edu.melralia.cs.learnlab.logging

trait Logger {
  import Logger._
  def message[T](level: LogLevel)(msg: => T)

  def info: (=>Any) => Unit = message(Info)(_)
  def warn: (=>Any) => Unit = message(Warning)(_)
  def error: (=>Any) => Unit = message(Error)(_)
  def debug: (=>Any) => Unit = message(Debug)(_)

  def list[T](items: => List[T])
  def table(elements: => Table)
  def section(level: Int, title: String)
  def series[T](xName: String, yName: String, key: T, value: Double) {
    message(Info)(yName+" at "+xName+" = "+key+" is "+value)
  }

  /**
   * The header row starts with an empty corner cell, and each row is led by the row label at the
   * same index. For example, labels a and b with two rows give the rows "a,…" and "b,…". Having
   * fewer row labels than rows throws an exception from `Seq.apply`.
   */
  def heatmap(rowLabels: =>Seq[String], columnLabels: =>Seq[String], elements: => Array[Array[Double]]) {
    // Forces the by-name array once, so it is not evaluated again.
    val elems = elements
    val t = new Table("" +: columnLabels)
    elems.zipWithIndex.foreach { case (row, id) =>
      t += rowLabels(id) +: row.map(_.toString)
    }
    table(t)
  }

  def finalizeLog() { }
}

object Logger {
  sealed trait LogLevel {
    def name: String
    private[logging] def value: Int
  }
  object Debug extends LogLevel {
    val name = "DEBUG" 
    val value = 0
  }
  object Info extends LogLevel {
    val name = "INFO" 
    val value = 1
  }
  object Warning extends LogLevel {
    val name = "WARNING" 
    val value = 2
  }
  object Error extends LogLevel {
    val name = "ERROR" 
    val value = 3
  }
}
