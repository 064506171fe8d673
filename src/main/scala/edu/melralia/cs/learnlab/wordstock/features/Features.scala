package edu.melralia.cs.learnlab.wordstock.features

import edu.melralia.cs.learnlab.core.features.FeatureExtractor
import edu.melralia.cs.learnlab.wordstock.core._

object Features {

  def indicator = new FeatureExtractor[String] {
    def features(input: String) = Map(input -> 1.0)
    val identifier = ""
  }

  def iverson[T](name: String)(condition: T => Boolean) = new FeatureExtractor[T] {
    def features(input: T) =
      if (condition(input)) Map("T" -> 1.0)
      else Map.empty[String,Double]
    val identifier = name
  }

  /** Replaces the features of fex with binned versions of them.
   *  @param binLimits: Upper limit of each bin.
   *  @return for each feature of fex, a feature for the bin its value falls into.
   */
  def binned[T](binLimits: Double*)(fex: FeatureExtractor[T]) = new FeatureExtractor[T] {
    // Empty binLimits throws here, when the extractor is built.
    val max = binLimits.max
    def features(input: T) = {
      val feats = fex.features(input)
      val binned = feats.toList.map{
	case (featureName, value) => {
	  def mybin(limit: Double) = value <= limit
	  // The first limit at or above the value wins, so limits must be ascending; with (1,5,10), 3
	  // gives "f<=5" and 12 gives "f>10".
	  binLimits find mybin match {
	    case Some(bin) => (featureName + "<=" + bin, 1.0)
	    case None      => (featureName + ">" + max, 1.0)
	  }
	}
      }
      binned.groupBy(p => p._1).mapValues(v => v.size * 1.0)
    }
    val identifier = "binned:" + fex.identifier
  }

  //
  // Type conversions for feature extractors
  //

  implicit def constituentFex2ListFex(fex: FeatureExtractor[Constituent]) : FeatureExtractor[Seq[Constituent]] = {
    new FeatureExtractor[Seq[Constituent]] {
      // Only the first constituent is read; an empty sequence throws.
      def features(input: Seq[Constituent]): Map[String, Double] = fex.features(input.head)
      val identifier = fex.identifier
    }
  }

  implicit def constituentPairFex2ListFex(fex: FeatureExtractor[(Constituent,Constituent)]) : FeatureExtractor[Seq[Constituent]] = {
    new FeatureExtractor[Seq[Constituent]] {
      // Needs at least two constituents; any after the second are ignored.
      def features(input: Seq[Constituent]): Map[String, Double] = fex.features( (input.head, input(1)) )
      val identifier = fex.identifier
    }
  }

}
