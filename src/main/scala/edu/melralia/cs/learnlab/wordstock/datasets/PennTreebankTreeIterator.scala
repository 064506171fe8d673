package edu.melralia.cs.learnlab.wordstock.datasets

import java.io.{Reader, IOException}

import edu.stanford.nlp.trees.PennTreeReader
import edu.stanford.nlp.ling.Label

import edu.melralia.cs.learnlab.wordstock.utilities.{Tree, Trees}
import edu.melralia.cs.learnlab.wordstock.annotators.StanfordUtil._

/** An iterator over trees in Penn Treebank format.
  *
  * This uses Stanford Parser's PennTreeReader to do the parsing, but
  * converts the trees to a native Scala Tree data structure whose labels
  * are the values of the Stanford labels.
  *
  * @param input    The `input` is a `Reader` subclass containing the
  *                  Treebank-formatted text.
  */
class PennTreebankTreeIterator(input: Reader)
    extends Iterator[Tree[String]] {

  private val reader = new PennTreeReader(input)
  /**
   * Must stay above buffer: fields initialize in order, so declared later its None would overwrite
   * an exception set by the first readTree.
   */
  private var caughtException: Option[IOException] = None
  /** Use `Some(Node)` if there is a next sequence. */
  private var buffer = readTree()

  private def readTree(): Option[Tree[String]] = {
    try {
      val tree = suppressErr { reader.readTree }
      if (tree eq null) {
        input.close
        None
      } else {
        Some(Trees.fromStanfordTree(tree, (x: Label) => (x.value)))
      }
    } catch {
      case e: IOException =>
        // Once buffer is None, readTree is never called again, so input is closed once.
        input.close
        caughtException = Some(e)
        None
    }
  }

  override def hasNext: Boolean = buffer.isDefined

  // In next, the None case may use caughtException, if it is Some
  // exception, to raise an exception about why it could not produce a next
  // element. Otherwise, it can just use an empty Iterator's next method to
  // raise a NoSuchElementException.
  //
  override def next(): Tree[String] = {
    this.buffer match {
      case Some(seq) =>
        // Reads one tree ahead, so an IOException surfaces only on the following next call, with
        // hasNext already false.
        buffer = readTree()
        seq
      case None =>
        if (caughtException.isDefined)
          throw caughtException.get
        else
          Iterator.empty.next()
    }
  }

}
