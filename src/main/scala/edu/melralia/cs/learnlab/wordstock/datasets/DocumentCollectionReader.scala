package edu.melralia.cs.learnlab.wordstock.datasets

import edu.melralia.cs.learnlab.wordstock.annotators.{SentenceSplitter, StanfordAnnotator}
import java.io.File

import edu.melralia.cs.learnlab.wordstock.features.DocumentFeatures
import edu.melralia.cs.learnlab.core.features.FeatureExtractor
import edu.melralia.cs.learnlab.wordstock.core.Annotation
import edu.melralia.cs.learnlab.logging.HasLogging
import edu.melralia.cs.learnlab.utilities.IOUtils

/**
  * Reads in a dataset of documents that have been organized according to the file structure:
  *
  * root/
  * root/class1/
  * root/class1/document11.txt
  * root/class1/document12.txt
  * root/class1/...
  * root/class1/document1N.txt
  * root/class2/
  * root/class2/document21.txt
  * root/class2/document22.txt
  * root/class2/...
  * root/class2/document2M.txt
  *
  *Returns pairs (document, class) where document is the text in the document and class is its class
  *as dictated by the file structure
  *
  * @param dir - the root directory
  *
  * There can be any number of sub-directories and any number of documents in each
  * sub-directory. Each sub-directory corresponds to one label
  *
  */
class DocumentCollectionReader(dir: String, sentenceSplitter: SentenceSplitter) extends Iterable[Tuple2[Annotation, String]] with HasLogging{

  /**
   * Each call lists the root again and rereads every document. Plain files in the root are
   * skipped; only sub-directories become labels.
   */
  override def iterator: Iterator[Tuple2[Annotation, String]] = {
    IOUtils.ls(dir)
      .iterator
      .filter(d => IOUtils.isDirectory(d))
      .flatMap(subDirectory => { // Iterate over the sub-directories
      // The label is the sub-directory path with "dir" plus the separator removed, so
      // "data/sports" under dir "data" gives "sports". Every occurrence is replaced, not just a
      // leading one.
      val label = subDirectory.replace(dir + File.separator, "")
      // The iterator is lazy, so this logs when the iteration reaches a sub-directory, not when
      // the iterator is created.
      log.info(s"Reading ${label}")
      new DocumentReader(subDirectory, sentenceSplitter).map(annotation => (annotation, label))
    })
  }
}

object DocumentCollectionReader{

  /**
    * Get a dataset formatted with bag-of-words features.
    * @param dir - the root directory of the dataset. See above for specification of directory structure
    * @param sentenceSplitter - default here is Stanford
    * @return - an iterable over the dataset consisting of pairs (bag-of-words, class)
    */
  def bagOfWords(dir: String, sentenceSplitter: SentenceSplitter = StanfordAnnotator.sentences):
  Iterable[Tuple2[Map[String, Double], String]] = {

    // Call the more general "withFeatures" method using the bag-of-words unigram feature extractor for documents
    withFeatures(dir, sentenceSplitter)(DocumentFeatures.bagOfWords)
  }

  /**
    * Creates a custom featurized version of a dataset to feed into the ML algorithms
    * @param dir - the root directory of the dataset. See above for specification of directory structure
    * @param fex - feature extractor
    * @param sentenceSplitter - tool to split sentences
    */
  def withFeatures(dir: String, sentenceSplitter: SentenceSplitter = StanfordAnnotator.sentences)
                  (fex: FeatureExtractor[Annotation]): Iterable[Tuple2[Map[String, Double], String]] = {

    val data = new DocumentCollectionReader(dir, sentenceSplitter)

    // Mapping this Iterable builds a new collection, so every document is read and featurized here
    // rather than on demand.
    data.map{ case(annotation, label) => {
      (fex.features(annotation), label)
    }}
  }
}
