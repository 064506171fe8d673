/*
 * Writes log output to the given file as Org text: levelled messages, dashed list items, asterisk
 * headings and the table's own `toOrg` lines. Each output line goes through the private `println`,
 * which appends that line to the file.
 */
package edu.melralia.cs.learnlab.logging

import java.io._

class OrgLogger(file: String) extends Logger {
  import Logger._
  override def message[T](level: LogLevel)(msg: => T) = log("")(Some(level))(msg)

  override def list[T](items: => List[T]) = items.foreach(e => log(" - ")(None)(e))

  override def table(elements: => Table) = elements.toOrg.foreach(line => println(line))

  override def section(level: Int, title: String) = println("*"*level+" "+title+"\n")

  /**
   * A string is printed after `prefix`, tagged "[NAME]" only when a level is given. A tuple or
   * other Product prints its first element in asterisks and the rest comma-joined; for example,
   * ("x",1,2) listed gives " - *x*: 1, 2".
   */
  private def log[T](prefix: String)(level: Option[LogLevel])(e: T) = e match {
    case s: String => level match {
      case Some(l) => println(prefix+"["+l.name+"] "+s)
      case None    => println(prefix+" "+s)
    }
    case p: Product =>
      val (head, rest) = p.productIterator match { case it => (it.next, it.mkString(", ")) }
      if (rest.length > 0) println(prefix+"*"+head+"*"+": "+rest) else println(prefix+"*"+head+"*")
    case x =>
      println(prefix+x.toString)
  }

  private def println(s: String) {
    // Opening with append true keeps earlier output, and the file is reopened for every line.
    val fw = new FileWriter(file,true)
    fw.write(s+"\n")
    fw.close()
  }
}
