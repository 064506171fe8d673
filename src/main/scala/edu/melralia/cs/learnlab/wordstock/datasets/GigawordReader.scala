/*
 * Turns bzip2-compressed Gigaword newswire dumps into a lazy stream of Annotation objects, one per
 * text line. The reader lists a directory's bz2 files, optionally keeps only those whose name
 * contains a chosen NewsWireSource code, and reads them in turn. Each line gets an id from its
 * file name and line position, a single whitespace-tokenized sentence and the Gold tag, unless the
 * cache already holds an annotation for it.
 */
package edu.melralia.cs.learnlab.wordstock.datasets

import edu.melralia.cs.learnlab.logging.HasLogging
import edu.melralia.cs.learnlab.utilities.IOUtils
import edu.melralia.cs.learnlab.wordstock.core.Annotation
import edu.melralia.cs.learnlab.wordstock.datasets.GigawordReader.NewsWireSource
import edu.melralia.cs.learnlab.wordstock.core.StandardAnnotators._
import edu.melralia.cs.learnlab.wordstock.annotators.Annotator
import edu.melralia.cs.learnlab.utilities.LearnlabConfig
import java.io.File

object GigawordReader {
  /**
   * The name code is matched as a substring of file names when sections are filtered.
   */
  sealed trait NewsWireSource {
    def name: String
    def description: String
  }
  object NewsWireSource {
    object AFE extends NewsWireSource {
      val description = "Agence France Press English Service"
      val name = "afe"
    }
    object APW extends NewsWireSource {
      val description = "Associated Press Worldstream English Service"
      val name = "apw"
    }
    object NYT extends NewsWireSource {
      val description = "The New York Times Newswire Service"
      val name = "nyt"
    }
    object XIE extends NewsWireSource {
      val description = "The Xinhua News Agency English Service"
      val name = "xie"
    }
  }
}

class GigawordReader(
  gigawordLocation: String,
  sections: Option[Set[NewsWireSource]]
  ) extends AnnotationReader with HasLogging {

  val name = "Gigaword"

  def iterator: Iterator[Annotation] = {
    val f = IOUtils.ls(gigawordLocation).filter { l => l.endsWith("bz2") }
    // None keeps every bz2 file, while Some of an empty set keeps none.
    val files = sections match {
      case None => f
      case Some(s) => {
        f.filter { name =>
          s.exists { source => name.contains(source.name) }
        }
      }
    }
    log.info(s"Found ${files.length} gigaword files")
    files.iterator.flatMap { file =>
      log.info(s"Reading file ${file}")
      IOUtils.readLinesBzip2(new File(file)).zipWithIndex.map { line_index =>
        val (line, index) = line_index
        val a = makeAnnotation(file, line, index)
        // Index counts from zero, so a progress report also fires on the first line of each file.
        if(index % 10000 == 0) log.info(s"Read ${index} sentences from ${file}")
        a
      }
    }
  }

  def makeAnnotation(file: String, rawText: String, index: Int): Annotation = {
    val fileName = file.split(File.separatorChar).last
    val id = s"${fileName}:${index}"
    // Leading whitespace yields an empty first token, so " a b" gives "", "a", "b".
    val tokens = rawText.split("\\s+").toIndexedSeq
    if (LearnlabConfig.enableCache) {
      Annotator.fromCache(Gold, id, rawText) match {
        case None => new Annotation(id, rawText, IndexedSeq(tokens), Gold)
        case Some(a) => a
      }
    } else {
      new Annotation(id, rawText, IndexedSeq(tokens), Gold)
    }
  }

}
