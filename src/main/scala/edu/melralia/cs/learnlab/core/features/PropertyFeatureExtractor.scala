package edu.melralia.cs.learnlab.core.features

import edu.melralia.cs.learnlab.core.experiments.measurements.Counter

/**
 * A wrapper around property -> feature conversion (determined by the implementer of the type).
 */
trait PropertyFeatureExtractor[Input,T] extends FeatureExtractor[Input] {

  /**
   * Get the property of the input (used to construct the features)
   * @param input the input
   * @return a property of input
   */
  def property(input : Input) : T

  /**
   * Generate features using `property(input)`
   *
   * @param input the input
   * @return features constructed from `input`
   */
  override def features(input : Input) = convert(property(input))
  /**
   * Convert input to features based on type.
   *
   * @param input what to convert into a feature map
   * @tparam ValueType input type
   * @return a map of features
   */
  private def convert[ValueType](input : ValueType) : Map[String,Double] = {
    // Case order matters: the (String, value) pairs must be tried before the single-value cases,
    // and Some and Array unwrap and recurse.
    input match {
      case (key : String, value : Double) => Map(key -> value)
      case (key : String, value : Float) => Map(key -> value.toDouble)
      // A false flag yields an empty map rather than a zero-valued feature.
      case (key : String, value : Boolean) => if(value) toMap(key) else Map[String,Double]()
      case (key : String, value : Int) => Map(key -> value.toDouble)
      case x : Map[String,Double] => x
      case x : Some[T] => convert(x.get)
      case None => Map[String,Double]()
      case x : Boolean => if(x) yes else Map[String,Double]()
      // A bare number is stored under the fixed key "value".
      case x : Int => Map("value" -> x * 1.0)
      case x : Double => Map("value" -> x)
      case x : Array[T] => convert(x.toSeq)
      case x : Seq[T] => {
        val counter = new Counter[String]()
        // Each element is converted recursively, and flatMap keeps repeated keys so that the
        // Counter combines them.
        val m = x.flatMap(convert(_))

        for( (k,v) <- m) {
          counter += ((k, v))
        }

        counter.toMap
      }
      // Anything unmatched becomes a feature named by its toString.
      case _ => toMap(input.toString)
    }
  }

  private val yes = toMap("Y")
}
