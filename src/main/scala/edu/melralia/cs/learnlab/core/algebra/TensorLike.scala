/*
 * Contract for tensors read and written by key K, specialized for Int, and flattenable into a
 * Vector.
 */
package edu.melralia.cs.learnlab.core.algebra

trait TensorLike[@specialized(Int) K] {
  def order: Int
  def dimensionality: Array[Int]
  def apply(indices: K): Double
  def update(index: K, v: Double): Unit
  def vectorize: Vector
}
