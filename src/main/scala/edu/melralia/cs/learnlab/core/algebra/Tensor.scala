/*
 * Tensor base indexed by coordinate arrays; order counts dimensions, so Array(3, 4) has order 2.
 */
package edu.melralia.cs.learnlab.core.algebra

////////////////////////////////////////////////////////////////////////////////////////////////////////
// Tensors

abstract class Tensor(val dimensionality: Array[Int]) extends TensorLike[Array[Int]] {
  val order = dimensionality.length
}
