/*
 * Names a group of variable indices; Example uses them to look up labels.
 */
package edu.melralia.cs.learnlab.core.learning

case class Part(name: String, variables: Int*)
