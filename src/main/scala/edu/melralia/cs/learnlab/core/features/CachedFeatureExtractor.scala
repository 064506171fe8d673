package edu.melralia.cs.learnlab.core.features

/** Cache last result of feature extraction, per thread. Note: Making this class a trait allows features 
  * extractors that mix this and another parent class to still be generic wrt the type of the input. 
  */

trait CachedFeatureExtractor[InputType] extends FeatureExtractor[InputType] {

	private case class Cache(input:InputType, features:Map[String,Double])

  /**
   * Null until a thread's first call.
   */
  private val cache = new ThreadLocal[Cache]()

	override def apply(input: InputType): Map[String, Double] = {
    // Keeps only the latest input per thread; an input equal by == reuses its features.
    if(cache.get != null && cache.get.input == input) {
      return cache.get.features
    } else {
      val feats = super.apply(input)
      cache.set(Cache(input, feats))
      feats
    }
	}

}
