/*
 * Base for vectors whose entries come from a get function and a keys array rather than from stored
 * data. Scaling, or adding another read-only vector, returns a new anonymous view that recomputes
 * entries on every get. Cloning, updating, serialization, accumulation and counting nonzeros
 * throw. Sparse and dense operands are handed to their own classes' operations.
 */
package edu.melralia.cs.learnlab.core.algebra

import gnu.trove.list.array.TIntArrayList
import java.io.File
import scala.collection.mutable.BitSet

abstract class ReadOnlyVector(val size: Int) extends Vector {
  /**
   * For two read-only vectors the sum runs over this vector's keys only, skipping keys at or
   * beyond the other vector's size.
   */
  override def dot(that: Vector): Double = that match {
    case x: SparseVector => that dot this
    case x: DenseVector => that dot this
    case r: ReadOnlyVector =>
      var d: Double = 0
      for (i <- this.keys) {
        if (i < r.size) d += this.get(i) * that.get(i)
      }
      d
  }

  override def *(d: Double): Vector = new ReadOnlyVector(this.size) {
    def get(index: Int) = ReadOnlyVector.this.get(index) * d
    def keys = ReadOnlyVector.this.keys
  }

  /**
   * For two read-only vectors the result's size is the larger of the two, and each get adds this
   * entry to the scaled entry of r.
   */
  override protected def add[A <: Vector](v: A, scale: Double): Vector = v match {
    case dv: DenseVector => (dv * scale) + this
    case sv: SparseVector => (sv * scale) + this
    case r: ReadOnlyVector => new ReadOnlyVector(math.max(this.size, r.size)) {
      def get(index: Int) = ReadOnlyVector.this.get(index) + scale * r.get(index)

      // Computed once: this vector's keys in order, then v's keys not already present, e.g. {1,4}
      // and {4,7} give {1,4,7}.
      lazy val keys = {
        val out = new TIntArrayList(ReadOnlyVector.this.keys)
        val bs = new BitSet(ReadOnlyVector.this.keys.length + v.keys.length)
        for (k <- ReadOnlyVector.this.keys) {
          bs.add(k)
        }
        for (key<-v.keys) {
           if (!bs.contains(key)) out.add(key)
        }
        out.toArray
      }
    }
  }

  override def cloneVector: Vector = throw new RuntimeException("Invalid operation")
  override def update(index: Int, v: Double): Unit = throw new RuntimeException("Invalid operation")

  protected[algebra] def asSparseVector: SparseVector = {
    val keys = this.keys
    val values: Array[Double] = keys map this.get
    new SparseVector(this.size, keys, values)
  }

  /**
   * Calls get for every index from 0 to size-1, regardless of keys.
   */
  protected[algebra] def asDenseVector: DenseVector = DenseVector((0 until size) map this.get: _*)

  /**
   * Prints only nonzero entries, sorted by key, as "key:value".
   */
  override def toString(): String = "{" + keys.filter(this.get(_) != 0).toList.sorted.map { k => k + ":" + this.get(k) }.mkString(", ") + "}"

  override def serialize(file: File): Unit = throw new RuntimeException("Invalid operation")

  override protected def accumulate[A <: Vector](v: A, scale: Double): Vector = throw new RuntimeException("Invalid operation")

  override def numNonZeroElements:Int = throw new RuntimeException("Invalid operation")
  override def *=(d:Double):Unit = throw new RuntimeException("Invalid operation")
}
