package edu.melralia.cs.learnlab.core.algebra

import java.io.File

import org.junit.Assert._
import org.junit.Test

class VectorsTest {
  private def tempFile() = { val f = File.createTempFile("vector", ".gz"); f.deleteOnExit(); f }

  @Test def vectorsSaveAndLoad(): Unit = {
    val dense = DenseVector(1.0, 0.0, 2.5)
    val sparse = SparseVector(3, 0 -> 1.0)
    sparse += SparseVector(8, 6 -> 2.0)
    // the sparse vector grew to 8 entries, and its saved size follows
    for (v <- Seq(dense, sparse)) {
      val file = tempFile()
      v.serialize(file)
      val loaded = Vector.load(file)
      assertEquals(v.size, loaded.size)
      assertEquals(v.toArray.toSeq, loaded.toArray.toSeq)
    }
    assertEquals(2, sparse.numNonZeroElements)
    // a sparse vector with no entries saves an empty third line, which both loaders read back
    val empty = tempFile()
    SparseVector(4).serialize(empty)
    assertEquals(Seq(4, 4), Seq(Vector.load(empty).size, SparseVector(empty).size))
  }

  @Test def arithmeticAcrossKinds(): Unit = {
    val dense = DenseVector(1.0, 2.0, 3.0)
    val sparse = SparseVector(3, 2 -> 2.0)
    assertEquals(6.0, dense dot sparse, 0)
    assertEquals(Seq(1.0, 2.0, 5.0), (dense + sparse).toArray.toSeq)
    // an update adds to the entry
    sparse(2) = 1.0
    dense(0) = 1.0
    assertEquals((3.0, 2.0), (sparse(2), dense(0)))

    // read-only vectors: the outer product of (1, 2) with (0, 3) has entries 3 and 6
    val outer = (DenseVector(1.0, 2.0) o SparseVector(2, 1 -> 3.0)).vectorize
    assertEquals(45.0, outer.squaredNorm, 0)
    assertEquals(3.0, outer(2), 0)
    assertEquals(9.0, outer dot (outer * 0.2), 1e-12)
  }
}
