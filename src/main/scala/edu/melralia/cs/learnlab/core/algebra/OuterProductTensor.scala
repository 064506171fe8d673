/*
 * Represents the outer product of vector v and tensor t without storing it. Element lookups
 * multiply a component of v by the matching component of t. vectorize multiplies every pair of
 * stored keys into a hash map and exposes it as a flattened read-only vector, and updates are
 * rejected.
 */
package edu.melralia.cs.learnlab.core.algebra

import gnu.trove.map.hash.TIntDoubleHashMap

class OuterProductTensor[@specialized(Int) K](v:Vector, t: TensorLike[K]) extends Tensor(v.dimensionality ++ t.dimensionality) {
  override lazy val toString:String = v.toString + " ⊗ " + t.toString
  /**
   * A first index beyond v.size yields 0 without consulting t. A vector t reads only the second
   * index, while a tensor t receives all remaining indices.
   */
  override def apply(indices:Array[Int]):Double = if (indices(0) > v.size) 0.0 else (t: Any) match {
      case vector: Vector => v(indices(0))*vector(indices(1));
      case tensor: Tensor => v(indices(0)) * tensor(indices.tail);
      case _ => throw new Exception("Not sure what to do!")
    }
  override def update(index: Array[Int], v: Double): Nothing = throw new Exception("Invalid operation. Cannot update an outer product tensor")
  override def vectorize: Vector = {
    val vt = t.vectorize;
    val vectorKeys = new Array[Int](v.keys.length * vt.keys.length)
    var idx = 0
    val map = new TIntDoubleHashMap(v.keys.length * vt.keys.length)
    for (k1 <- v.keys) {
      val v1 = v.get(k1)
      for (k2 <- vt.keys) {
        // flatten the index pair (k1, k2) into a single key
        val key = k2 * v.size + k1
        val value = v1 * vt.get(k2)
        vectorKeys(idx) = key
        map.put(key, value)
        idx += 1
      }
    }
    new ReadOnlyVector(v.size * vt.size) {
      @inline def get(index: Int) = map.get(index)
      def keys = vectorKeys
    };
  }
}
