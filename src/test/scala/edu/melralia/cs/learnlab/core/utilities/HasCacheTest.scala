/*
 * Checks that HasCache computes each key once and answers repeats from memory. After the shared
 * in-memory caches are cleared, a new instance must load earlier results from the cache file
 * instead of computing them again.
 */
package edu.melralia.cs.learnlab.core.utilities

import java.io.File
import java.nio.file.Files

import org.junit.Assert._
import org.junit.Test

class HasCacheTest {
  private val file = new File(Files.createTempDirectory("cache").toFile, "squares.cache")
  private var computed = 0
  private class Squares extends HasCache[Int, Int] {
    protected def cacheFile = file
    def square(i: Int) = withCache(i) { computed += 1; i * i }
  }

  @Test def valuesAreComputedOnceAndReloaded(): Unit = {
    val squares = new Squares
    assertEquals(Seq(4, 9, 4), Seq(2, 3, 2).map(squares.square))
    // Only 2 and 3 are computed, and the second 2 comes from the cache.
    assertEquals(2, computed)
    // a fresh start reads the saved values from the file
    HasCache.caches.clear()
    assertEquals(9, new Squares().square(3))
    assertEquals(2, computed)
  }
}
