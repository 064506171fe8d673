package edu.melralia.cs.learnlab.wordstock.features

import edu.melralia.cs.learnlab.core.features.PropertyFeatureExtractor
import edu.melralia.cs.learnlab.wordstock.core._

/**
 *  A feature that gives the value of a constituent's property. For example, you can use
 *  this class to extract the value of a constituent's "pos" tag, its "lemma", etc.
 */
case class ConstituentPropertyFeature[T](val identifier: String)(propertyFunction: Constituent => T) extends PropertyFeatureExtractor[Constituent, T] {
  /**
   * The function sits in the second parameter list, so case-class equality and hashing use only
   * the identifier: features sharing an identifier are equal even when their functions differ.
   */
  def property(input: Constituent): T = {
    propertyFunction(input)
  }
}

/**
 *  A feature that gives the value of a relation's property, as computed by the given
 *  property function.
 */
case class RelationPropertyFeature[T](val identifier: String)(propertyFunction:Relation => T) extends PropertyFeatureExtractor[Relation, T] {
  /**
   * As above, equality ignores the function; each call reruns it, with no caching.
   */
  def property(input: Relation): T = {
    propertyFunction(input)
  }
}

/**
 *  A feature that gives the value of an annotation's property, as computed by the given
 *  property function.
 */
case class AnnotationPropertyFeature[T](val identifier: String)(propertyFunction: Annotation => T) extends PropertyFeatureExtractor[Annotation, T] {
  def property(input: Annotation): T = {
    propertyFunction(input)
  }
}
