package edu.melralia.cs.learnlab.core.algebra

import java.io._
import java.util.zip._

abstract class Vector  extends TensorLike[Int] {

    val order = 1

    /**
     * Returns the number of dimensions in the vector
     * @return The number of dimensions of the vector
     */
    def size:Int
    
    /**
     * Returns the number of dimensions in the vector.  Use size().
     */
    def length:Int = size

    def dimensionality = Array(size)

    /**
     * Returns the sum of this vector and another.  It is an error to add
     * vectors that don't have the same dimensionality.
     * @param v Vector to be added pointwise to this one.
     * 
     * @return The sum of this vector with another
     */
    protected def add[A <: Vector](v:A, scale:Double):Vector = {
        // Adding works on a copy, so this vector is left unchanged; only the clone is mutated by
        // accumulate.
        val clone = cloneVector
        clone.accumulate(v,scale)
        return clone
    }

    /**
     * Adds another vector to this one inplace.
     * @param v vector to be added inplace to this one
     * 
     * @return This vector after adding the other one. 
     */
    protected def accumulate[A <: Vector](v:A, scale:Double):Vector

    /**
     * Goes through add, so a new vector is returned; use += to update in place.
     */
    def +[A <: Vector](v:A):Vector = add(v, 1.0)

    /**
     * Subtracts a vector from this one.  It is an error to subtract
     * vectors that don't have the same dimensionality.
     * @param v vector to be subtracted pointwise from this one
     * 
     * @return This subtraction of the other vector from this one 
     */
    def -[A <: Vector](v:A):Vector = add(v, -1.0)

    /**
     * Adds a vector to this one, inplace.
     * @param v vector to be added inplace to this one
     * 
     * @return The result of adding the other vector to this one 
     */
    def +=[A <: Vector](v:A):Vector = accumulate(v, 1.0)

    /**
     * Subtracts a vector from this one, inplace.  It is an error to
     * subtract vectors that don't have the same dimensionality.
     * @param v vector to be subtracted inplace from this one
     * 
     * @return The result of subtracting the other vector from this one
     */
    def -=[A <: Vector](v:A):Vector = accumulate(v, -1.0)
    
    /**
     * Multiplies a scalar to this vector inplace.
     * @param d Scalar to be multiplied to this vector
     */
    def *=(d:Double):Unit
    
    /**
     * Returns a copy of this vector multiplied by a scalar
     * @param d Scalar to be multiplied to this vector
     */
    def *(d:Double):Vector 
    
    /**
     * Returns a new vector equivalent to this one with all elements
     * divided by a denominator
     * @param d denominator by which all values of this vector should be divided
     * 
     * @return A new vector with all elements divided by the denominator
     */
    def /(d:Double):Vector = this * (1.0/d)
    
    /**
     * Divides the elements of this vector by a scalar, inplace
     * @param d The scalar to divide the vector by
     */
    def /=(d:Double):Unit = this *= (1.0/d)

    /**
     * Returns the vector with elements negated
     * 
     * @return A new vector negating all elements of this vector
     */
    def unary_-():Vector = this * (-1.0)

    /**
     * Returns the value in the specified dimension. Indices at or beyond
     * <code>size</code> yield 0; negative indices are an error.
     * @param index The index of the vector value to return.
     * 
     * @return The value in the <code>index</code><sup>th</sup>
     * dimension of this vector
     */
    def apply(index:Int) = if (index >= size)
        // Indices at or beyond size read as 0 instead of failing, so a shorter vector behaves as
        // if padded with zeros.
        0d
    else if (index < 0)
        throw new Exception("Index is negative")
    else
        get(index)

    protected[algebra] def get(index:Int):Double

    /**
     * Returns the dot product of two vectors.  It is an error if
     * the vectors do not have the same dimensionality.
     * 
     * @param that Vector to compute the dot product with this one
     * @return the dot product of this and the supplied vector
     */
    def dot(that:Vector):Double
    
    /**
     * The dot product with itself; for example (3, 4) gives 9 + 16 = 25.
     */
    def squaredNorm:Double = dot(this)
    
    /**
     * Computes the outer product between this and another vector.
     *
     * @param that Vector to compute the outer product with
     * 
     * return the outer product of this and another vector
     */
    def outer(that:Vector):OuterProductTensor[Int] = { new OuterProductTensor(this, that) }

    /**
     * Computes the outer product between this vector and another tensor.
     *
     * @param that Tensor to compute the outer product with
     * 
     * return the outer product of this and the other vector
     */
    def outer(that:TensorLike[Array[Int]]):OuterProductTensor[Array[Int]] = { new OuterProductTensor(this, that) }

    /**
     * Computes the outer product between this and another vector.
     *
     * @param v Vector to compute the outer product with
     * 
     * return the outer product of this and another vector
     */
    def o(v:Vector):OuterProductTensor[Int] = outer(v)

    /**
     * Computes the outer product between this and another tensor.
     *
     * @param v Tensor to compute the outer product with
     * 
     * return the outer product of this and another tensor
     */
    def o(v:TensorLike[Array[Int]]):OuterProductTensor[Array[Int]] = outer(v)

    /**
     * A vector is already one-dimensional, so it is returned as is, not copied.
     */
    def vectorize = this

    /**
     * Returns a new vector identical to this vector
     * @return A copy of this vector
     */
    def cloneVector:Vector

    /**
     * Writes an object to disk, serializing it
     * @param file The file to save this vector to.
     */
    def serialize(file:File)

    /**
     * Any Vector qualifies, whatever its concrete subclass.
     */
    def canEqual(other:Any):Boolean = {
        other.isInstanceOf[Vector]
    }
    
    /**
     * Returns the indices of the non-zero index column indices in the vector. If the
     * vector is dense, this returns all column indices.
     * @return The column indices of the non-zero elements of the vector.
     */
    def keys:Array[Int]
    
    def numNonZeroElements:Int
    
    /**
     * Returns the vector as a one-dimensional array
     * @return A one-dimensional array of doubles with the values in the vector
     */
    def toArray:Array[Double] = {
        // Every slot starts at 0, so only the entries listed by keys need writing.
        val array = Array.fill[Double](size)(0d)
        // Each key must lie in [0, size), or the array write throws.
        for (key <- keys) array(key) = this(key)
        return array
    }
}

object Vector {
    def load(file:File):Vector = {

        val gzip = new GZIPInputStream(new FileInputStream(file))
        val reader = new BufferedReader(new InputStreamReader(gzip))
        try {
            // The first line names the format. An empty file makes readLine return null, so trim
            // throws a NullPointerException.
            val line = reader.readLine().trim
            if (line == "Dense vector") {
                // The stream is closed before DenseVector is built, because that constructor takes the
                // file rather than this reader.
                reader.close()
                new DenseVector(file)
            } else if (line == "Sparse vector") {

                // The sparse layout is a dimension line, then one line of index:value pairs separated
                // by whitespace.
                val d = reader.readLine().trim().toInt
                // For example, "0:1.5 3:2.0" gives k = [0, 3] and v = [1.5, 2.0]. A pair without a
                // colon throws on parts(1).
                val (k,v) = reader.readLine().trim().split("\\s+").filter(_.nonEmpty).map { elem =>
                    val parts = elem.split(":")
                    (parts(0).toInt, parts(1).toDouble)
                }.unzip
                new SparseVector(d,k,v)

            } else throw new RuntimeException("Not a vector file")
        } finally reader.close()

    }
}

// Allow scalars to be on the left side of multiplication
object VectorOps {
    /**
     * Lets a scalar appear on the left, so 2.0 * v becomes v * 2.0. It only applies where
     * VectorOps._ is imported.
     */
    implicit class DoubleWaitingForVector(d:Double) {
        def *(vec:Vector) = vec * d
    }
}
