/*
 * Single-letter string codes for the adjective, noun and verb parts of speech.
 */
package edu.melralia.cs.learnlab.wordstock.utilities.propbank

object PBPOS {
  val ADJ = "j"
  val NOUN = "n"
  val VERB = "v"
}
