/*
 * Wraps a jstruct Lexicon that maps feature strings to integer ids and back. It passes the negated
 * optimizeForSpace flag to that lexicon. The string lookup adds before it looks up, so lookups and
 * translate can grow an unlocked lexicon. Loading a file replaces the backing lexicon entirely.
 */
package edu.melralia.cs.learnlab.core.features

import edu.melralia.cs.learnlab.core.algebra.SparseVector
import edu.melralia.cs.learnlab.logging.HasLogging
import java.io.File
import scala.collection.JavaConverters._

class Lexicon(optimizeForSpace: Boolean = false) extends HasLogging {
  private var lexicon = new edu.melralia.cs.learnlab.jstruct.core.Lexicon(!optimizeForSpace)

  def this(file: File) = {
    this(false)
    this.readFromFile(file)
  }
  def this(words: String*) ={
    this(false)
    words.foreach{ this(_) }
  }

  protected def addUnsafe(string: String, idx: Int) = {
    this.lexicon.addUnsafe(string, this.lexicon.hash(string), idx)
  }
  def apply(string: String): Option[Int] = {
    // The string is added first, so an unlocked lexicon assigns it an id. A negative lookup
    // result, such as when the add did not take effect, becomes None.
    this.lexicon.add(string)
    val ll = this.lexicon.lookup(string)

    if (ll < 0) None else Some(ll)
  }
  def contains(string: String) = this.lexicon.contains(string)
  def apply(int: Int): Option[String] = Option(this.lexicon.lookup(int))
  def lookupAll(array: Array[Int]): IndexedSeq[Option[String]] = {
    array.map( int => this(int) )(collection.breakOut)
  }
  def size: Int = this.lexicon.size()

  def lockLexicon() = this.lexicon.lockLexicon()

  def strings: List[String] = {
    this.lexicon.elements().asScala.toList
  }

  def save(file: File) = {
    this.log.info(s"Saving lexicon to ${file.getPath()}")
    this.lexicon.save(file)
  }

  protected def readFromFile(file: File) = {
    this.lexicon = new edu.melralia.cs.learnlab.jstruct.core.Lexicon(file);
  }

  def translate(vector: Map[String, Double]): SparseVector = {
    // Each call to this(feature) may register unseen features. Features that get no id are
    // dropped. The vector's dimension is read afterwards, so it includes any ids added here.
    val pairs = for {
      (feature, value) <- vector
      id = this(feature)
      if id.isDefined
    } yield (id.get, value)

    val (indices, values) = pairs.unzip

    return new SparseVector(this.size, indices.toArray, values.toArray)
  }
}
