/*
 * Groups a variable number of constraint generators for one input type.
 */
package edu.melralia.cs.learnlab.core.inference.ilp

case class Constraints[InputType](constraints: ConstraintGenerator[InputType]*)
