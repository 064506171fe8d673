/*
 * Describes a constituent by its head word: features looks up the head and passes it to
 * headWordFeatures, which the companion can build from a function.
 */
package edu.melralia.cs.learnlab.wordstock.features

import edu.melralia.cs.learnlab.core.features.FeatureExtractor
import edu.melralia.cs.learnlab.wordstock.core.Constituent
import edu.melralia.cs.learnlab.wordstock.utilities.Navigators._

trait WordFeatureExtractor extends FeatureExtractor[Constituent] {
  // features are taken from the head word of the constituent
  def features(input:Constituent):Map[String,Double] = {
    headWordFeatures(input.headWord)
  }
  def headWordFeatures(constituent:Constituent):Map[String,Double]
}

object WordFeatureExtractor {
  /**
   * Wraps a function under the given identifier; the function receives the head word, not the
   * constituent originally passed in.
   */
  def apply(ident:String)(headWordFex:Constituent => Map[String,Double]) : WordFeatureExtractor = {
    new WordFeatureExtractor {
      val identifier = ident
      def headWordFeatures(constituent:Constituent) = headWordFex(constituent)
    }
  }
}
