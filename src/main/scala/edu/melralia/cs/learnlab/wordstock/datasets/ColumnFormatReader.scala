package edu.melralia.cs.learnlab.wordstock.datasets

import scala.io.Source
import scala.io.Codec
import java.nio.charset.CodingErrorAction
import edu.melralia.cs.learnlab.wordstock.core._
import edu.melralia.cs.learnlab.wordstock.utilities.BIOConverter

/* Reads text in column format: one token per line, columns separated by
 * whitespace, sentences separated by blank lines.
 */
trait ColumnFormatReader extends AnnotationReader {
  import ColumnFormatReader._
  
  // ----------------------------------------------------------------------- //
  // ABSTRACT MEMBERS
  
  def file: String
  
  // This is a sequence of view generators, each of which extracts a view
  // from a table-formatted text block
  def viewGenerators: Seq[ViewGenerator]
  
  // The index of the column containing the raw tokens
  def tokensColumnId: Int
  
  // ----------------------------------------------------------------------- //
  // DEFAULT IMPLEMENTATIONS AND OVERRIDES
  
  implicit val codec = Codec("UTF-8")
  // Bad bytes become replacement characters instead of making reading throw.
  codec.onMalformedInput(CodingErrorAction.REPLACE)
  codec.onUnmappableCharacter(CodingErrorAction.REPLACE)
  
  /**
   * A line with leading whitespace splits to an empty first column, so " a b" gives ["", "a", "b"]
   * and shifts every column index by one.
   */
  def columnSeparator: String = """\s+"""
  
  def endOfSentencePredicate(line: String): Boolean = line.trim.isEmpty

  // Finds blocks (sentences) of info 
  def findBlocks(lines: Iterator[String]): Iterator[IndexedSeq[String]] = {
    def sections(implicit lines: Iterator[String]): Stream[IndexedSeq[String]] = 
      if (!lines.hasNext) Stream.empty
      else {
        val (span1, span2) = lines span { !endOfSentencePredicate(_) }
        val sentenceInfo = span1.filter { !endOfSentencePredicate(_) }.toIndexedSeq
        // Dropping one line skips the blank line that ended this sentence; the lazy stream reads
        // the next block only on demand.
        sentenceInfo #:: sections(span2 drop 1)
      }
      sections(lines).iterator.filter(_.nonEmpty) // blank lines at the start or in a row make no sentence
  }
  
  def iterator: Iterator[Annotation] = {
    val source = Source.fromFile(file)
    val lines = source.getLines()
    findBlocks(lines).zipWithIndex.map { 
      case(block, index) => makeAnnotation(block, index) 
    } ++ { source.close(); Iterator.empty } // the file is closed once a pass reaches its end
  }
  
  def makeAnnotation(lines: IndexedSeq[String], index: Int): Annotation = {
    val table = lines.map(line => line.split(columnSeparator)).toArray
    // The index is zero-based, so the fourth block of "train" gets "train:3".
    val id = name + ":" + index
    // A row with fewer columns than tokensColumnId + 1 throws an index error.
    val tokens = table.map{ row => row(tokensColumnId) }.toIndexedSeq
    val rawText = tokens.mkString(" ")
    val annotation = new Annotation(id, rawText, IndexedSeq(tokens), StandardAnnotators.Gold)
    // Generators run in order, each seeing views added by earlier ones.
    viewGenerators.foreach { g => annotation += g(table, annotation) }
    annotation
  }

}

object ColumnFormatReader {
  
  // ----------------------------------------------------------------------- //
  // Exposed Members
  
  trait ViewGenerator { 
    def apply(table: Array[Array[String]], annotation: Annotation): View 
  }
  
  // Generates a token label view using the specified column
  case class TokenLabelViewGenerator(columnId: Int, viewName: ViewName) extends ViewGenerator {
    def apply(table: Array[Array[String]], annotation: Annotation): View = {
      // Blank cells are dropped and kept labels paired with their row index: ["NN", "", "VB"]
      // gives (0,NN), (2,VB).
      val labels = table
        .map { row => row(columnId).trim }.zipWithIndex
        .filter { !_._1.isEmpty }
        .map { _.swap }
      new TokenLabelView(viewName, annotation, labels)
    }
  }
  
  // Generates a span view using the specified column, treating it as BIO encoding
  case class BIOSpanLabelViewGenerator(columnId: Int, viewName: ViewName) extends ViewGenerator {
    def apply(table: Array[Array[String]], annotation: Annotation): View = {
      val bioLabels = table.map { row => row(columnId).trim }.toIndexedSeq
      BIOConverter.apply(annotation, bioLabels, viewName)
    }
  }
  
}
