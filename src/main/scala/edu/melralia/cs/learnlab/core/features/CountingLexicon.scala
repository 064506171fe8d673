/*
 * Adds a per-id occurrence tally, held in a Trove int map, to Lexicon so that strings can be
 * counted and later filtered by frequency. pruneByCount copies the strings that meet a threshold
 * into a new locked Lexicon. save and readFromFile also write and read a sidecar ".counts" file of
 * id:count lines, so reloading needs both files.
 */
package edu.melralia.cs.learnlab.core.features

import java.io._
import scala.io.Source
import gnu.trove.map.hash.TIntIntHashMap

class CountingLexicon extends Lexicon {
  private val counts = new TIntIntHashMap()

  def this(file: File) = {
    this()
    this.readFromFile(file)
  }

  /**
   * Registers the string through the inherited apply, then increments its id's tally, starting it
   * at 1. Nothing is counted when apply yields None.
   */
  def count(string: String) = {
    this(string) match {
      case Some(i) => counts.adjustOrPutValue(i, 1, 1)
      case None    =>
    }
  }

  // returns a new lexicon, does not modify existing one.
  def pruneByCount(threshold: Int): Lexicon = {
    val lexicon = new Lexicon()

    log.info(s"Pruning lexicon by removing strings with frequency less than ${threshold}")
    log.info(s"Initial lexicon size: ${this.size}")

    for (featureId <- 0 until this.size) {
      // An id that was never counted reads as the map's no-entry value. So with threshold 2, a
      // string counted once is left out.
      if (counts.get(featureId) >= threshold) {
        val s = this(featureId).get
        lexicon(s)
      }
    }
    lexicon.lockLexicon()

    log.info(s"Finished pruning. Final lexicon size: ${lexicon.size}")

    return lexicon
  }

  def getCount(string: String): Int = {
    this(string) match {
      case Some(i) => counts.get(i)
      case None => 0
    }
  }

  override def save(file: File) = {
    super.save(file)

    val out = new PrintWriter(this.countsFile(file))
    for (idx <- counts.keys) {
      out.println(idx + ":" + counts.get(idx))
    }
    out.close()

    log.info(s"Saved counts to ${countsFile(file)}")
  }

  private def countsFile(file: File) = new File(file.getAbsolutePath() + ".counts")

  override protected def readFromFile(file: File) = {
    super.readFromFile(file)

    val src = Source.fromFile(this.countsFile(file))
    val lines = src.getLines()
    for (l <- lines) {
      val parts = l.split(":")
      // The id is trimmed but the count is not, so a count with surrounding spaces makes toInt
      // throw.
      counts.put(parts(0).trim.toInt, parts(1).toInt)
    }
    src.close()
    log.info(s"Finished reading counts from ${this.countsFile(file)}")
  }
}
