/*
 * Saves Lexicon and DenseVector to temporary files and reads them back, then checks DenseVector's
 * shifted copy, its dot product with a sparse vector, and reading weights given as key and value
 * pairs. tempFile gives each check its own file, deleted when the JVM exits.
 */
package edu.melralia.cs.learnlab.jstruct

import java.io.{File, PrintWriter}

import edu.melralia.cs.learnlab.jstruct.core.{DenseVector, Lexicon, SparseVector}
import org.junit.Assert._
import org.junit.Test

class StorageTest {
  private def tempFile() = { val f = File.createTempFile("stored", ".gz"); f.deleteOnExit(); f }

  @Test def lexiconSavesAndLoads(): Unit = {
    // Covers both settings. Reverse lookup by id is only checked when strings are stored.
    for (storeStrings <- Seq(true, false)) {
      val lexicon = new Lexicon(storeStrings)
      Seq("the", "two words", "cat").foreach(lexicon.add)
      val file = tempFile()
      lexicon.save(file)
      val loaded = new Lexicon(file)
      assertEquals(3, loaded.size)
      // Ids follow insertion order, and a word never added gives -1.
      assertEquals(Seq(0, 1, 2, -1), Seq("the", "two words", "cat", "dog").map(loaded.lookup))
      if (storeStrings) assertEquals("two words", loaded.lookup(1))
    }
    val empty = tempFile()
    new Lexicon().save(empty)
    assertEquals(0, new Lexicon(empty).size)
  }

  @Test def denseVectorSavesLoadsAndShifts(): Unit = {
    val v = new DenseVector()
    v.update(1, 2.0)
    v.update(1, 1.0)
    // Updates add to the entry, so 2 + 1 = 3, and scaling doubles it to 6.
    v.scale(2.0)
    val file = tempFile()
    v.save(file)
    val loaded = new DenseVector(file)
    assertEquals(6.0, loaded.get(1), 1e-12)
    assertEquals(v.dimensionality, loaded.dimensionality)

    // the shifted copy takes the entries in use, not the whole capacity of 16
    val shifted = v.cloneWithShift(3, 6)
    assertEquals(6, shifted.dimensionality)
    assertEquals(6.0, shifted.get(4), 1e-12)
    // a sparse vector of the same entries lines up with the dense one
    assertEquals(6.0, shifted.dot(new SparseVector(Array(4, 9), Array(1.0, 5.0))), 1e-12)
  }

  @Test def verboseWeightsSkipKeysALockedLexiconLacks(): Unit = {
    val file = tempFile()
    val pw = new PrintWriter(file)
    pw.print("known\t2.0\nunknown\t3.0\n")
    pw.close()
    val v = new DenseVector()
    // Only "known" has an id (0), so the "unknown" row must be dropped without error.
    v.readVerbose(file, new Lexicon("known"))
    assertEquals(2.0, v.get(0), 0)
  }
}
