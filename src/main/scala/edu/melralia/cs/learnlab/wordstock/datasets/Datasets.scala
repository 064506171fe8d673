package edu.melralia.cs.learnlab.wordstock.datasets

import java.io.File

import edu.melralia.cs.learnlab.utilities.LearnlabConfig
import edu.melralia.cs.learnlab.wordstock.datasets.GigawordReader.NewsWireSource

object Datasets {

  /**
   * Datasets which come from CoNLL competitions.
   */
  object CoNLL {

    /**
     * The training part of the CoNLL 2000 chunking shared task.
     */
    def conll2000ChunkingTrain: AnnotationReader = {
      // If the location is unset, the path reduces to the separator followed by train.txt.
      new CoNLL2000Reader(
        LearnlabConfig.string("data.conll2000.location", "") + File.separator + "train.txt",
        "CoNLL2000-train")
    }

    /**
     * The testing part of the CoNLL 2000 chunking shared task.
     */
    def conll2000ChunkingTest: AnnotationReader = {
      new CoNLL2000Reader(
        LearnlabConfig.string("data.conll2000.location", "") +
        File.separator + "test.txt",
        "CoNLL2000-test")
    }
  }

  /**
   * Datasets which come from the Penn Treebank 3.0.
   *
   */
  object PennTreebank {

    /**
     * Drops at most one trailing separator, then appends parsed/mrg unless already present. With
     * "/" as separator: "/ptb/" gives "/ptb/parsed/mrg", and "/ptb/parsed/mrg" stays unchanged. An
     * unset location gives "/parsed/mrg".
     */
    lazy val treebankRoot: String = {
      val location = LearnlabConfig.string("data.ptb3.location", "")
      val l = {
        if(location.endsWith(File.separator)) {
          location.dropRight(1)
        } else {
          location
        }
      }
      val mrg = Seq("parsed", "mrg").mkString(File.separator)
      if(l.endsWith(mrg)) {
        l
      } else {
        l + File.separator + mrg
      }
    }

    /**
     * These are strict vals, so first access to PennTreebank forces treebankRoot and reads the
     * configuration despite its laziness.
     */
    val wsjRoot: String = treebankRoot + File.separator + "wsj"
    /**
     * Section names are zero-padded two-character strings: 02 through 22, which is 21 sections.
     */
    val trainSections: Set[String] = Set("02", "03", "04", "05", "06", "07", "08", "09",
      "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22")
    val devSection: Set[String] = Set("24")
    val testSection: Set[String] = Set("23")

    val brownRoot: String = treebankRoot + File.separator + "brown"
    val brownSections: Set[String] = Set("cf", "cg", "ck", "cl", "cm", "cn", "cp", "cr")

    /**
     * Standard WSJ training set, is WSJ sections 2-22 in the usual and documented splits.
     */
    def wsjTrain: AnnotationReader = {
      new PennTreeBankReader("wsj-train", wsjRoot, trainSections)
    }

    /**
     * Standard WSJ development set, is WSJ section 24 in the usual and documented splits.
     */
    def wsjDev: AnnotationReader = {
      new PennTreeBankReader("wsj-dev", wsjRoot, devSection)
    }

    /**
     * Standard WSJ testing set, is WSJ section 23 in the usual and documented splits.
     */
    def wsjTest: AnnotationReader = {
      new PennTreeBankReader("wsj-test", wsjRoot, testSection)
    }

    /**
     * A test set from selected categories of Brown.
     */
    def brown: AnnotationReader = {
      new PennTreeBankReader("brown", brownRoot, brownSections)
    }
  }

  /**
   * The Gigaword corpus. The location can be controlled in the configuration as "data.gigaword.location".
   */
  object Gigaword {
    /**
     * Read on first use of any Gigaword reader. An unset key yields an empty location.
     */
    lazy val location: String = LearnlabConfig.string("data.gigaword.location", "")
    def all: AnnotationReader = new GigawordReader(location, None)
    def afe: AnnotationReader = new GigawordReader(location, Some(Set(NewsWireSource.AFE)))
    def apw: AnnotationReader = new GigawordReader(location, Some(Set(NewsWireSource.APW)))
    def nyt: AnnotationReader = new GigawordReader(location, Some(Set(NewsWireSource.NYT)))
    def xie: AnnotationReader = new GigawordReader(location, Some(Set(NewsWireSource.XIE)))
  }

  /**
   * Datasets useful for information extraction tasks.
   *
   */
  object InformationExtraction {
    /**
     * The entities and relations data set, read from the configured corpus file.
     */
    def rothYihData: AnnotationReader = {
      new RothYihEntitiesRelationsReader(LearnlabConfig.string("data.roth-yih.corpus", ""))
    }
  }

  /**
   * Datasets in the STREUSLE format.
   */
  object Streusle {
    lazy val tagsSSTFile: String = LearnlabConfig.string("data.streusle.root", "") +
       File.separator + "streusle.tags.sst"

    /**
     * Get the location of a file which provides the split information.
     *
     * @param mode the split name, such as "train" or "test".
     */
    def splitFile(mode: String): String = {
      // The key is built from the mode: "train" reads data.streusle.splits.train. A missing key
      // returns an empty string.
      LearnlabConfig.string(s"data.streusle.splits.$mode", "")
    }

    lazy val trainingSetIdsFile: String = splitFile("train")
    lazy val testSetIdsFile: String = splitFile("test")
  }

}
