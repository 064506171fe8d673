/*
 * Presents a sparse index/value store as a Vector, delegating arithmetic to it while tracking the
 * dimension separately. dot and accumulate choose a path by the other vector's concrete type,
 * using index access for read-only vectors. serialize writes a gzip text file that the companion's
 * file-based apply reads back.
 */
package edu.melralia.cs.learnlab.core.algebra

import edu.melralia.cs.learnlab.utilities.IOUtils
import java.io.File

class SparseVector(dim: Int, k: Array[Int], v: Array[Double]) extends Vector {
  
  import edu.melralia.cs.learnlab.jstruct.core.{ SparseVector => SV }
  import edu.melralia.cs.learnlab.core.algebra.{ ReadOnlyVector => RV }
  
  private[algebra] val inner = new SV(k, v)
  
  /**
   * Mutable because accumulate grows it to the larger operand's size, e.g. 5 max 8 gives 8.
   */
  private var _dim = dim
  
  override def keys: Array[Int] = inner.keys
  
  override def size: Int = _dim
  
  override def *=(d: Double): Unit = inner.scale(d)
  
  /**
   * Stored entries equal to zero are not counted.
   */
  override def numNonZeroElements = inner.values.count(_ != 0)

  override protected[algebra] def get(index: Int): Double = inner.get(index)
  
  override def dot(that: Vector): Double = that match {
    case sv: SparseVector => inner.dot(sv.inner)
    case dv: DenseVector => inner.dot(dv.inner)
    case rv: RV => {
      var d = 0.0
      // Keys at or beyond rv.size are skipped rather than indexed.
      inner.keys.foreach(k => if(k < rv.size) d += inner.get(k) * rv(k))
      d
    }
  }

  override def serialize(file: File) {
    val sortedKeys = inner.keys.sorted
    // Sorted keys give a line like "0:1.5 3:2.0", which the file reader splits on spaces and then
    // colons.
    val string = sortedKeys.map(k => k + ":" + inner.get(k)).mkString(" ")
    IOUtils.writeLines(file, gzip = true)(Seq("Sparse vector", size.toString, string))
  }
  
  override protected def accumulate[A <: Vector](v: A, scale: Double): Vector = {
    v match {
      case sv: SparseVector => inner.add(sv.inner, scale)
      case dv: DenseVector => inner.add(dv.inner, scale)
      case rv: RV => {
        rv.keys.foreach(k => this(k) = rv(k) * scale)
      }
    }
    _dim = _dim max v.size
    this
  }
  
  override def *(d: Double) = {
    val sv = cloneVector
    sv *= d
    sv
  }

  override def cloneVector: Vector = new SparseVector(size, inner.keys, inner.values)

  override def update(index: Int, v: Double) { inner(index) = v }
  
  override def toString() = inner.toString

  override def equals(other: Any): Boolean = other match {
    // Key order does not matter: sorted key lists are compared, then each value.
    case that: SparseVector =>
      (that canEqual this) && keys.sorted.deep == that.keys.sorted.deep && keys.forall(k => this.get(k) == that.get(k))
    case that: Vector =>
      // Against other vector kinds, every index below size is compared.
      canEqual(this) && size == that.size && (0 until size).forall(i => this.get(i) == that.get(i))
    case _ => false
  }

  override def hashCode(): Int = {
    // Built from sorted index:value pairs, so it ignores key order just as equals does.
    val s = keys.sorted.map(k => k + ":" + get(k)).mkString(",")
    s.hashCode()
  }
}

object SparseVector {
  def apply(dim: Int, pairs: (Int, Double)*) = {
    new SparseVector(dim, pairs.map(_._1).toArray, pairs.map(_._2).toArray)
  }
  
  def apply(file: File) = {
    val lines = IOUtils.readLines(file, gzip = true)
    assert(lines.head == "Sparse vector")
    val dim = lines(1).toInt
    // Empty tokens are dropped, so a blank third line gives a vector with no entries.
    val (k, v) = lines(2).split(" ").filter(_.nonEmpty).map(e => {
      val p = e.split(":")
      (p.head.toInt, p(1).toDouble)
    }).unzip
    new SparseVector(dim, k, v)
  }
}
