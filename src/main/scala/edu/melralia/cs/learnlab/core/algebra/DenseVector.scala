/*
 * Wraps a jstruct dense vector and hands storage, scaling, dot products, saving and addition to
 * it. For each operation, it picks how to combine with the other operand based on that operand's
 * concrete type. A ReadOnlyVector operand is either walked key by key or first turned into sparse
 * or dense form. Each auxiliary constructor first builds a size-1 placeholder through the primary
 * constructor, then replaces inner.
 */
package edu.melralia.cs.learnlab.core.algebra

import edu.melralia.cs.learnlab.jstruct.{core => jstr}
import java.io.File

/*
  Dense vector abstraction.
 */


class DenseVector(initSize: Int) extends Vector {
  private [algebra] var inner = new jstr.DenseVector(initSize)

  def this(file: File) {
    this(1)
    inner = new jstr.DenseVector(file)
  }

  def this(array: Array[Double]) {
    this(1)
    inner = new jstr.DenseVector(array)
  }

  override def size = inner.dimensionality

  override def *=(scale: Double): Unit = {
    inner.scale(scale)
  }

  /**
   * Tests each dimension for an exact zero, so the cost grows with dimensionality, not with the
   * count of stored entries.
   */
  override def numNonZeroElements = (0 until inner.dimensionality).count(i => inner.get(i) != 0)

  override protected[algebra] def get(index: Int): Double = inner.get(index)

  override def dot(that: Vector): Double =
    that match {
      case sv: SparseVector => return sv.inner.dot(inner)
      case dv: DenseVector => return dv.inner.dot(inner)
      // Keys at or past this vector's dimensionality are skipped and add nothing; with
      // dimensionality 3, key 5 is ignored.
      case rv: ReadOnlyVector => {
        var d = 0.0
        for (i <- rv.keys)
          if (i < inner.dimensionality) d += rv.get(i) * inner.get(i)
        return d
      }
    }

  override def serialize(file: File): Unit = inner.save(file)

  override def keys: Array[Int] = (0 until inner.dimensionality).toArray

  override protected def accumulate[A <: Vector](v: A, scale: Double): Vector = {
    v match {
      case dv: DenseVector => inner.add(dv.inner, scale)
      case sv: SparseVector => inner.add(sv.inner, scale)
      case rv: ReadOnlyVector =>
        // Chooses sparse form when fewer than half the positions are keyed; 3 keys of size 10
        // gives 3 < 5, so sparse.
        if (rv.keys.length < 0.5 * rv.size) inner.add(rv.asSparseVector.inner, scale)
        else inner.add(rv.asDenseVector.inner, scale)
    }
    return this
  }

  /**
   * Scales a copy and leaves this vector unchanged, unlike *=, which changes it in place.
   */
  override def *(d: Double): Vector = {
    val v = this.cloneVector.asInstanceOf[DenseVector]
    v.inner.scale(d)
    return v
  }

  override def cloneVector: Vector = {
    val v = new DenseVector(this.size)
    v.inner = inner.cloneVector().asInstanceOf[jstr.DenseVector]
    return v
  }

  override def update(index: Int, v: Double): Unit = inner.update(index, v)

  def flush() = {
    // Copies the current values one by one into a new DenseVector built from a plain array.
    DenseVector((0 until size).map(id => inner.get(id)): _*)
  }

  override def toString() = inner.toString

  override def equals(other: Any): Boolean = other match {
    // Compares element by element with any Vector of equal size, read through get.
    case other: Vector => canEqual(other) && size == other.size && (0 until size).forall(i => get(i) == other.get(i))
    case _ => false
  }

  /**
   * The hash comes from the value sequence, so vectors that are equal element by element hash
   * alike.
   */
  override def hashCode(): Int = (0 until size).map(index => get(index)).hashCode()
}

object DenseVector {
  def apply(ds: Double*) = new DenseVector(ds.toArray)

  def apply(ds: Array[Double]) = new DenseVector(ds)
}
