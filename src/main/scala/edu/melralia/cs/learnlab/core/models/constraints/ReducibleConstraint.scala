package edu.melralia.cs.learnlab.core.models.constraints

import edu.melralia.cs.learnlab.core.learning.Example

/**
 *  A constraint which decomposes into a sum across postions, each of which depends only on the local label
 */
trait ReducibleConstraint[InputType] extends Constraint[InputType] {

  def penalty(ex:Example[InputType], position:Int):Double

  /**
   * Final, so subclasses supply only the per-position form. An example with no label positions
   * scores 0.
   */
  final override def penalty(ex:Example[InputType]):Double = {
    ex.labels.indices.map{ position => penalty(ex,position) }.sum
  }
}
