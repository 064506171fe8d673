package edu.melralia.cs.learnlab.logging

/** Logger that prints everything to the console.
  */
object ConsoleLogger extends Logger {

  /** Receive a message as a call-by-name parameter and print it, prefixed with
    * the name of its level.
    */
  override def message[T](level : Logger.LogLevel) (msg : => T) {
    println("[" + level.name + "] " + msg)
  }

  override def section(level : Int, title : String) {
    // Level 2 with title "Setup" prints "## Setup".
    println("#" * level + " " + title)
  }

  /** Show a list of objects, numbered from 1 */
  override def list[T](items : => List[T]) {
    // items is by-name, so each use here evaluates it again; an empty list prints nothing.
    for (i <- 1 to items.size) {
      println(s"$i. ${items(i - 1)}")
    }
  }

  /** Show a table */
  override def table(elements : => Table) {
    println(elements)
  }
}
