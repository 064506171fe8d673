package edu.melralia.cs.learnlab.wordstock
package datasets

import core._
import edu.melralia.cs.learnlab.utilities.IOUtils

import java.util.logging.Level
import java.util.Properties

import edu.stanford.nlp.pipeline.StanfordCoreNLP
import edu.stanford.nlp.ie.machinereading.domains.ace.AceReader

object ACEReader {  
  /* A value to provide a way to distinguish among (possibly) multiple
   * versions of the ACE corpus. */
  sealed trait ACEVersion { 
    def name: String
    @inline override def toString = name 
  }
  val ACE2004 = new ACEVersion { val name = "ACE2004"}
  val ACE2005 = new ACEVersion { val name = "ACE2005"}

  /* Names for attributes. */
  val objectId = "objectId"
  val corefId = "corefId"

  /* Accessor functions for attributes. */
  def mentionObjectId(c: Constituent): Option[String] = 
    c.attributes.get(objectId)
  def mentionCorefId(c: Constituent): Option[String] = 
    c.attributes.get(corefId)
}

/** A reader for the ACE corpus. */
class ACEReader(corpusPath: String, version: ACEReader.ACEVersion) 
  extends StanfordMREventReader {
  import ACEReader._
  
  val name = version.name

  private val stanfordPipeline: StanfordCoreNLP = {
    val props = new Properties()
    props.setProperty("annotators", "lemma")
    // Passing false turns off annotator requirement checks, so "lemma" is accepted without its
    // usual prerequisites.
    new StanfordCoreNLP(props,false) 
  }

  // Create the reader from the Stanford library.
  private val aceReader = new AceReader(stanfordPipeline, false, version.name)
  // Only severe messages from the reader are logged.
  aceReader.setLoggerLevel(Level.SEVERE)

  /** Return an Annotation for the Stanford Annotation generated
    * from parsing the `file`. */
  def makeAnnotation(file: String): Option[Annotation] = {
    val doc = aceReader.parse(file)
    // Mentions are clustered by coref id, and each cluster is ordered longest first. All mentions
    // lacking a corefId share a single None cluster.
    makeAnnotation(doc) map { annotation => 
      // Generate the gold coreference annotations.
      annotation += new ClusterView(
        ViewName.GoldCoref, 
        annotation, 
        annotation(ViewName.GoldEntities).constituents
          .groupBy(mentionCorefId)
          .map { case (_, v) => v.sortBy(-_.length) }(scala.collection.breakOut))
      annotation
    }
  }

  /** An iterator over all annotated documents. */
  def iterator: Iterator[Annotation] = 
    // Files are parsed lazily as the iterator advances. Any path containing "apf.xml" is read, and
    // files whose annotation is None are skipped.
    IOUtils.ls(corpusPath).view
      .filter(_.contains("apf.xml"))
      .iterator
      .flatMap(file => makeAnnotation(file))
}
