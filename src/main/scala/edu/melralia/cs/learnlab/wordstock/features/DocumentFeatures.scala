/*
 * Builds bag-of-words extractors over a whole annotation, named "bow" and "lc.bow", from its
 * tokens as given or lowercased.
 */
package edu.melralia.cs.learnlab.wordstock.features

import edu.melralia.cs.learnlab.core.features.FeatureExtractor
import edu.melralia.cs.learnlab.wordstock.core.Annotation

object DocumentFeatures {
  val bagOfWords:FeatureExtractor[Annotation] = new AnnotationPropertyFeature("bow")(_.tokens)
  val lowercasedBagOfWords:FeatureExtractor[Annotation] = new AnnotationPropertyFeature("lc.bow")(_.tokens.map(_.toLowerCase))
}
