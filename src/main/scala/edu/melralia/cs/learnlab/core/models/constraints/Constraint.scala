package edu.melralia.cs.learnlab.core.models.constraints

import edu.melralia.cs.learnlab.core.learning.Example

/**
 * A constraint function of type Example[InputType] => Double
 * Often specific constraints will be used to do joint inference 
 * @tparam InputType type of the observation the constraint is applied to
 */
trait Constraint[InputType] {
  /**
   * A very large penalty, used in place of an infinite one
   */
  val MAX_PENALTY:Double = 9.999999E06

  /**
   * Apply the constraint to an input/output pair.  Often an expensive operation.
   */
  def penalty(ex:Example[InputType]):Double

  /**
   * Alias for penalty
   */
  final def apply(ex:Example[InputType]):Double = penalty(ex)

  /**
   * Adjoin this constraint to another one
   */
  def ++(other:Constraint[InputType]):Constraint[InputType] = Constraint.adjoin(this, other)
  
}

object Constraint {
  /**
   * A constraint that has no effect
   */
  def NONE[InputType]:Constraint[InputType] = new Constraint[InputType](){
    // A zero penalty makes NONE neutral under ++, so adjoining it leaves every total unchanged.
    override def penalty(ex:Example[InputType]):Double = 0
  }

  /**
   * A constraint that returns the sum of two constraints
   */
  def adjoin[InputType](c1:Constraint[InputType], c2:Constraint[InputType]):Constraint[InputType] = 
    // Each call evaluates both constraints and adds the results, with no cap. Two violations at
    // MAX_PENALTY give about 2e7, and a ++ b ++ c nests one adjoin inside another.
    new Constraint[InputType](){ override def penalty(ex:Example[InputType]):Double = c1.penalty(ex) + c2.penalty(ex) }
  
}
