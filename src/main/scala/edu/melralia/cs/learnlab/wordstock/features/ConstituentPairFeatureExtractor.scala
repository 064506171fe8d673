/*
 * Defines feature extraction over an ordered pair of constituents, fitting the single-tuple input
 * that CachedFeatureExtractor expects.
 */
package edu.melralia.cs.learnlab.wordstock.features

import edu.melralia.cs.learnlab.core.features.CachedFeatureExtractor

import edu.melralia.cs.learnlab.wordstock.core.Constituent

trait ConstituentPairFeatureExtractor extends CachedFeatureExtractor[(Constituent,Constituent)] {
  /**
   * Unpacks the tuple so implementers write only the two-argument form.
   */
  def features(input:(Constituent,Constituent)):Map[String,Double] = features(input._1, input._2)

  def features(first:Constituent, second:Constituent):Map[String,Double]
}
