/*
 * Swaps brackets with -LRB- style token names either way using one shared table.
 */
package edu.melralia.cs.learnlab.wordstock.ling

object TextProcessors {
  /**
   * Escaped values act as regex patterns one way and, as replacement text, yield bare brackets the
   * other.
   */
  private val parenMappings = Map(
    "-LRB-" -> "\\(",
    "-RRB-" -> "\\)",
    "-LSB-" -> "\\[",
    "-RSB-" -> "\\]",
    "-LCB-" -> "\\{",
    "-RCB-" -> "\\}"
  )

  def convertToPTBStyleBrackets(string: String): String = 
    parenMappings.foldLeft(string) { case (r, (ptb, normal)) =>
      r.replaceAll(normal, ptb)
    }

  def convertFromPTBStyleBrackets(string: String): String =
    parenMappings.foldLeft(string) { case (r, (ptb, normal)) =>
      r.replaceAll(ptb, normal)
    }
}
