package edu.melralia.cs.learnlab.utilities
import scala.collection.JavaConversions._

/**
 * Simple utility methods.
 */
object Utilities {
  
  /**
   * iverson converts true to 1 and false to 0
   */
  @inline def iverson(b: Boolean): Int = if (b) 1 else 0

  /**
   * kronecker returns 1 if its arguments are equal, 0 otherwise.
   * See [[http://en.wikipedia.org/wiki/Kronecker_delta]] for more.
   */
  @inline def kronecker(i:Int, j:Int): Int = iverson(i == j)
  
  /**
   * indicator returns 1 if item is in set, 0 otherwise.
   * See [[http://en.wikipedia.org/wiki/Indicator_function]] for more.
   */ 
  @inline def indicator[T](set: Set[T]): T => Int = (x: T) => iverson(set.contains(x))

  /**
   * indicator returns 1 if item is in items, 0 otherwise.
   * See [[http://en.wikipedia.org/wiki/Indicator_function]] for more.
   */
  @inline def indicator[T](items: T*): T => Int =
    indicator(items.toSet)
  
  /**
   * softmax transforms a sequence of real numbers to a probability mass 
   * distribution, assigning higher probability to the larger numbers.
   * See [[http://en.wikipedia.org/wiki/Softmax_activation_function]] for more.
   */
  @inline def softmax(items: Iterable[Double]) = {
    // Subtracting the max keeps every exponent at or below 0. For (1000, 1001) the exps are e^-1
    // and 1, giving about 0.27 and 0.73. An empty input throws from max.
    val max = items.max
    val exp = items.map(i => math.exp(i - max)) // no overflow
    val denominator = exp.sum
    exp.map(_ / denominator)
  }
  
  /**
   * softmax transforms a map of weights to a map of probabilities.
   * See [[http://en.wikipedia.org/wiki/Softmax_activation_function]] for more.
   */
  @inline def softmax[T](map: Map[T, Double]): Map[T, Double] = {
    // unzip keeps keys and values in matching order and keeps duplicate values, so zip pairs each
    // key with its own probability.
    val (keys, values) = map.unzip
    keys.zip(softmax(values)).toMap
  }
  
  /**
   * lruCache returns a cache that stores up to maxEntries key-value pairs.
   * When a new entry makes the cache exceed that size, the earliest inserted
   * entry is removed.
   */
  @inline 
  def lruCache[KeyType, ValueType](maxEntries: Int): collection.mutable.Map[KeyType, ValueType] = new 
      java.util.LinkedHashMap[KeyType, ValueType]() {
    // Runs after each insert. Insertion order means reads never refresh an entry.
    override def removeEldestEntry(
      eldest: java.util.Map.Entry[KeyType, ValueType]) = size > maxEntries
  }
  
  /**
   * cartesianProduct computes the cartesian product of any number of sets
   */
  def cartesianProduct[T](sets: Seq[T]*): Seq[Seq[T]] = sets.toList match {
    case Nil => Seq.empty[Seq[T]]
    case items :: Nil => items.map(Seq(_))
    case items :: tail=> 
      val rest = cartesianProduct(tail:_*)
      // For (1,2) and (a,b) this gives (1,a), (1,b), (2,a), (2,b). Any empty set empties the
      // result.
      for {item <- items; x <- rest} yield item +: x
  }
  
  /**
   * RichString adds methods for testing whether a string is a number or 
   * punctuation.
   */   
  private val numberRegex = 
    """^[-+]?[0-9]*\.?[0-9]+([eE][-+]?[0-9]+)?$""".r.pattern
  private val punctuationRegex = """^\p{Punct}+$""".r.pattern
  /**
   * isNumber accepts "-.5" and "1e5" but not "1." or "1,000". Both checks reject the empty string.
   */
  implicit class RichString(string: String) {
    
    /**
     * isNumber returns true if this string is a number.
     */     
    def isNumber = numberRegex.matcher(string).matches
    
    /**
     * isPunctuation returns true if this string is only punctuation.
     */
    def isPunctuation = punctuationRegex.matcher(string).matches  
  }
  
}
