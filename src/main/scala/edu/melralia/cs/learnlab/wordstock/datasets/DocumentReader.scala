package edu.melralia.cs.learnlab.wordstock.datasets

/*
 * Read in documents as strings and construct Annotations.
 */

import edu.melralia.cs.learnlab.wordstock.core.Annotation
import edu.melralia.cs.learnlab.wordstock.annotators.SentenceSplitter
import edu.melralia.cs.learnlab.utilities.IOUtils

/** Represents a corpus of documents.
  *
  * Opens one file at a time.
  * @param directory The directory containing the document files.
  * @param tokenizer A sentence splitter used to tokenize each document.
  */
class DocumentReader(directory: String, tokenizer: SentenceSplitter) extends AnnotationReader {
  val name = s"Documents in $directory"
  /** Returns an iterator over this collection.
    *
    * @return An iterator that generates Annotation objects on demand.
    */
  def iterator: Iterator[Annotation] = {
    // each file becomes one annotation, its lines joined with spaces.
    for (file <- IOUtils.ls(directory).iterator) yield {
      // Joining with single spaces keeps a sentence that wraps across lines whole, but blank lines
      // between paragraphs no longer mark a break.
      val lines = IOUtils.readLines(new java.io.File(file), gzip = false).mkString(" ")
      // Each file is read only when the iterator advances, one file per call to next.
      new Annotation(file, lines, tokenizer)
    }
  }

}
