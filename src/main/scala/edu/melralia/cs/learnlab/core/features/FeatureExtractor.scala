package edu.melralia.cs.learnlab.core.features

import edu.melralia.cs.learnlab.logging._
import edu.melralia.cs.learnlab.utilities._
import edu.melralia.cs.learnlab.core.algebra._

/** A `FeatureExtractor` maps abstract input to feature vectors. Since our goal
 *  here is to use linear models in high dimensional sparse feature spaces,
 *  our method of composing FeatureExtractors effectively enumerates the cross
 *  product of features.
 *
 */
 trait FeatureExtractor[InputType] extends HasLogging with HasTimer {
  outer =>

  /** Return features as collection of pairs, where each pair consists of feature name and
   *  feature value
   */
  def features(input: InputType): Map[String, Double] 

  /** A name for this `FeatureExtractor` that can be used in logging messages, as warning,
   *  and so on. Uniquely identifies the feature extractor.
   *
   */

  def identifier: String

  // Prefix all the features with the feature extractor name, unless we're some composite (ugh)
  private def applyInner(input: InputType): Map[String, Double] = {
    val feats = features(input)
    // Identifiers that are empty or contain " & " or " + " are left unprefixed. Otherwise each key
    // gets the identifier and a dot, so identifier "pos" with key "NN" yields "pos.NN".
    if(identifier.length > 0 &&
       identifier.indexOf(" & ") < 0 &&
       identifier.indexOf(" + ") < 0) {
      feats.map { case (key,value) => (s"$identifier.$key", value) }
    } else {
      feats
    }
  }

  /** Return features as collection of pairs, where each pair consists of feature name and
   *  feature value. This method is preferred over calling the `features` method directly,
   *  and is, in fact, probably what you want to call.
   *
   *  @param input The `InputType` over which features are to be extracted.
   *
   *  @return A collection of feature name and feature value pairs expressing features of the input value.
   */
  def apply(input: InputType): Map[String, Double] = {
    val (feats, time) = timeMilli { applyInner(input) }
    log.debug(s"Time to extract $identifier features = $time")
    feats
  }

  /** Given a feature lexicon, return the corresponding sparse vector.
   *  Augments the lexicon as a side effect.
   *
   */

  def apply(input: InputType, lexicon: Lexicon): SparseVector = {
    lexicon.translate(apply(input))
  }

  /** Hash identity of a FeatureExtractor is its name. This allows us to track
   *  changes in feature spaces between runs by comparing feature extractor names.
   *
   *  Note: This doesn't always do the right thing. For example applying the same
   *  FeatureExtractor to two names types yields INequal fex's, but since the
   *  name is the same they appear EQUAL. This is deliberate as in this case
   *  we're going to always get the same features (just for instances of different
   *  types).
   */
  override def equals(that: Any): Boolean = that match {
    // Equality compares identifiers only, so two extractors with the same name are equal whatever
    // their input type or behaviour.
    case ref: FeatureExtractor[_] => this.identifier == ref.identifier
    case otherwise => false
  }
  /**
   * toString returns the identifier, so this hash agrees with equals. Changing toString would
   * break that.
   */
  override def hashCode(): Int = ("fex::" + this.toString).hashCode

  /** Represent `FeatureExtractor`s as their names.
   *
   */
  override def toString(): String = identifier

  /** Feature names can be implicitly converted into a map of (name,1.0) pairs, which is handy when
   *  writing feature extractors that don't have numeric values in their map.
   *
   */
  protected implicit def toMap(features: String*): Map[String,Double] =
    // Repeated names collapse into one entry, still valued 1.0.
    features.map { p => (p,1.0) }.toMap

  /** Conjoin two `FeatureExtractor`s. The zero extractor absorbs, the bias extractor is neutral.
   *
   */
  def &(that: FeatureExtractor[InputType]): FeatureExtractor[InputType] = {
    // Zero is checked before bias, so bias & zero gives zero.
    if(this.identifier == FeatureExtractor.zeroFeatureName ||
       that.identifier == FeatureExtractor.zeroFeatureName) {
      FeatureExtractor.zero[InputType]
    } else if(this.identifier == FeatureExtractor.biasFeatureName) {
      that
    } else if(that.identifier == FeatureExtractor.biasFeatureName) {
      this
    } else {
      // Flatten any conjoins on the left or the right
      (this,that) match {
        // Nested conjoins are merged into one flat list, with left operands before right operands.
        case (a: Conjoin[InputType], b: Conjoin[InputType]) => 
          new Conjoin[InputType](a.inner ++ b.inner)
        case (a: Conjoin[InputType], other: FeatureExtractor[InputType]) =>
          new Conjoin[InputType](a.inner :+ other)
        case (other: FeatureExtractor[InputType], b: Conjoin[InputType]) =>
          new Conjoin[InputType](other +: b.inner)
        case (a: FeatureExtractor[InputType], b: FeatureExtractor[InputType]) =>
          new Conjoin[InputType](Seq(a,b))
      }
    }
  }

  def conjoin(that: FeatureExtractor[InputType]) = this & that

  /** Add the given string as a prefix onto all features produced by this `FeatureExtractor`
   *  that isn't a Plus. (This is because plus-concatenated features have their own prefixes,
   *  and they get prepended to...)
   *
   */
  def prefix(string: String): FeatureExtractor[InputType] = {
    new FeatureExtractor[InputType] {
      val identifier = List(string, outer.identifier).mkString(".")
      def features(input: InputType): Map[String,Double] = {
        // Only a Plus gets the string added to each feature key. Other extractors give their
        // unprefixed features here, which apply then prefixes with the new identifier.
        outer match {
          case plus:Plus[InputType] =>
            outer(input).map { p => (s"$string.${p._1}", p._2) }
          case _ => 
            outer.features(input)
        }
      }
    }
  }

  /** Compose two `FeatureExtractor`s by concatenating their feature lists. It might be the case that
   *  the domains of these two fex's are different, but that is OK.
   *
   *  @param that The `FeatureExtractor` that is to be appended to `this`.
   *
   *  @return The newly composed `FeatureExtractor`.
   */
  def ++(that: FeatureExtractor[InputType]): FeatureExtractor[InputType] = {
    // Special case the zero feature extractor
    if(this.identifier == FeatureExtractor.zeroFeatureName) {
      that
    } else if(that.identifier == FeatureExtractor.zeroFeatureName) {
      this
    } else {
      // Flatten any pluses on the left or the right
      (this,that) match {
        case (a: Plus[InputType], b: Plus[InputType]) => 
          new Plus[InputType](a.inner ++ b.inner)
        case (a: Plus[InputType], other: FeatureExtractor[InputType]) =>
          new Plus[InputType](a.inner :+ other)
        case (other: FeatureExtractor[InputType], b: Plus[InputType]) =>
          new Plus[InputType](other +: b.inner)
        case (a: FeatureExtractor[InputType], b: FeatureExtractor[InputType]) =>
          new Plus[InputType](Seq(a,b))
      }
    }
  }

  def append(that: FeatureExtractor[InputType]) = this ++ that

  /** Compose this `FeatureExtractor` with some other.
   *
   *  @param name A string identifying the transformation. An empty string means exclude the feature
   *  that identifies the transform.
   *
   *  @param transformer A transform of the input value we're to extract features over.
   *
   *  @return A new `FeatureExtractor` that operates over other.
   */
  def compose[T](name: String)(transformer: T => Option[InputType]): FeatureExtractor[T] = {
    val otherFex = new FeatureExtractor[T] {
      // This reuses the outer identifier and calls the unprefixed features, so apply prefixes the
      // keys just as the outer extractor would.
      val identifier = outer.identifier
      def features(input: T) = {
        transformer(input) match {
          case Some(other) => outer.features(other)
          // When the transform gives None, the result is empty, and a conjunction that includes
          // this extractor is empty too.
          case None => Map[String,Double]()
        }
      }
    }
    // With an empty name the transform adds no feature of its own.
    if(name.isEmpty) {
      otherFex
    } else {
      val namedFex = FeatureExtractor[T](name)(input => Map("composed" -> 1.0))
      namedFex & otherFex
    }
  }

  /** Pair this `FeatureExtractor` with another over tuple inputs, producing the
   *  cross product of both feature sets with multiplied values.
   *
   */
  def -->[T](that: FeatureExtractor[T]): FeatureExtractor[(InputType,T)] = {
    val outer = this
    new FeatureExtractor[(InputType,T)] {
      val identifier = outer.identifier + "_" + that.identifier
      def features(input: (InputType,T)): Map[String,Double] = {
        // This calls features directly, so neither side is prefixed. {"x"->2.0} with {"y"->3.0}
        // gives "x&y"->6.0, and an empty side gives an empty result.
        val feats = for {
          selfFeats <- outer.features(input._1)
          thatFeats <- that.features(input._2)
        } yield ({
          val featureName = s"${selfFeats._1}&${thatFeats._1}"
          val featureValue = selfFeats._2 * thatFeats._2
          (featureName, featureValue)
        })
        // If two pairs build the same name, the later one overwrites the earlier.
        feats.toMap
      }
    }
  }

  /** If this extractor comprises other extractors, return them. Side-walks
   *  the expression tree one level.
   *
   */
  def flatten: FeatureExtractor[InputType] = this

  def size: (Int,Int) = (0,0)
}

object FeatureExtractor {
  def apply[T](name: String)(f: T => Map[String, Double]): FeatureExtractor[T] = new FeatureExtractor[T] {
    val identifier = name
    def features(input: T) = f(input)
  }

  val biasFeatureName = "bias"
  val zeroFeatureName = "zero"

  def bias[T] = new FeatureExtractor[T] {
    val identifier = FeatureExtractor.biasFeatureName
    // This is a single constant feature. Because of its identifier, & returns the other operand.
    def features(input: T) = Map("T" -> 1.0)
  }

  def zero[T] = new FeatureExtractor[T] {
    val identifier = FeatureExtractor.zeroFeatureName
    // This returns no features. Because of its identifier, & returns zero and ++ returns the other
    // operand.
    def features(input: T) = Map()
  }
}
