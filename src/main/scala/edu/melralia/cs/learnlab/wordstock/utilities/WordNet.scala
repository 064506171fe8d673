package edu.melralia.cs.learnlab.wordstock.utilities

import java.io.File
import java.net.URL

import edu.mit.jwi.Dictionary
import edu.mit.jwi.item.{IIndexWord, IPointer, ISynset, ISynsetID, IWord, IWordID, POS, Pointer}
import edu.melralia.cs.learnlab.logging.HasLogging
import edu.melralia.cs.learnlab.utilities.{IOUtils, LearnlabConfig}
import edu.melralia.cs.learnlab.wordstock.ling.POSUtils

import scala.collection.JavaConversions.{asScalaBuffer, collectionAsScalaIterable}
import scala.collection.immutable
import scala.collection.mutable.ListBuffer
import scala.collection.mutable.HashSet

/**
  * Helper functions to make dealing with WordNet a bit easier.
  *
  * Relies on the wnhome setting, falling back to the wordnet folder in the root data directory.
  * The dictionary should be in the wnhome at the subdirectory dict.
  *
  */
object WordNet extends HasLogging {

  /**
    * Underlying WordNet dictionary representation.
    */
  lazy private val dict = {
    // The wnhome setting, when given, takes priority over the configured data directory.
    val wnhome = LearnlabConfig.string("wnhome", LearnlabConfig.rootDataDirectory + File.separator + "wordnet")
    val path = wnhome + File.separator + "dict"

    // If this throws, the lazy val stays uninitialized and the check runs again on the next
    // access.
    if (!IOUtils.exists(path)) {
      throw new Exception(s"Wordnet home ($path) missing! Please set wnhome to point to a directory that contains a 'dict' folder.")
    }

    val wordnetURL: URL = new File(path).toURI.toURL
    log.info(s"Loading wordnet from $path")
    val d = new Dictionary(wordnetURL)
    // The dictionary is opened once, on first use of any lookup here.
    d.open
    d
  }

  /**
    * Convert from Penn Treebank tagset to WordNet's POS types.
    * @param pos Penn Treebank part-of-speech
    * @return The WordNet POS type.
    */
  private def toWordNetPOS(pos: String): Option[POS] = {
    // Tags matching none of these give None, so lookups by that tag find no index word.
    if (POSUtils.PTBEnglish.isNoun(pos)) {
      Some(POS.NOUN)
    } else if (POSUtils.PTBEnglish.isVerb(pos)) {
      Some(POS.VERB)
    } else if (POSUtils.PTBEnglish.isAdverb(pos)) {
      Some(POS.ADVERB)
    } else if (POSUtils.PTBEnglish.isAdjective(pos)) {
      Some(POS.ADJECTIVE)
    } else {
      None
    }
  }

  /**
    * Get the word associated with an ID.
    */
  @inline implicit def word(w: IWordID): IWord = {
    // All reads go through a lock on the shared dictionary, since one instance serves every
    // caller.
    dict.synchronized {
      dict.getWord(w)
    }
  }

  /**
    * Get a synset directly from an ID
    */
  @inline implicit def synset(id: ISynsetID): ISynset = {
    dict.synchronized {
      dict.getSynset(id)
    }
  }

  /**
    * Get the synset associated with a particular word ID
    * @param w word id
    */
  @inline implicit def synset(w: IWordID): ISynset = {
    dict.synchronized {
      dict.getWord(w).getSynset
    }
  }

  /**
    * Get the WordNet index word matching the lemma, pos pair.
    * @param lemma The wordnet lemma
    * @param pos The PTB part of speech.
    * @return The index word if found, None otherwise.
    */
  def indexWord(lemma: String, pos: String): Option[IIndexWord] = {
    toWordNetPOS(pos) match {
      // Option turns a null lookup result into None.
      case Some(p) => Option(dict.synchronized {
        dict.getIndexWord(lemma, p)
      })
      case None => None
    }
  }

  /**
    * Get all of the synsets associated with a particular lemma, pos pair.
    */
  def allSynsets(lemma: String, pos: String): List[ISynset] = {
    indexWord(lemma, pos) match {
      // Each word ID is resolved through the synchronized word conversion.
      case Some(s) => s.getWordIDs.map(w => word(w).getSynset).toList
      case None => List()
    }
  }

  /**
    * Extensions to an ISynset for accessing still more data.
    * @param syn WordNet synset in the MIT JWI
    */
  implicit class RichSynset(syn: ISynset) {

    /**
      * Return all of the synsets connected to this one via this pointer type. Only returns synsets
      * connected by a lexical relation. Eliminates duplicate mappings.
      * @param pointer the pointer to find matching synsets for
      * @return List of all related synsets via the given pointer type.
      */
    def lexicalPointers(pointer: IPointer): List[ISynset] = {
      // Converting to a Set removes duplicate synsets but gives no fixed order.
      syn.getWords.flatMap(w => w.getRelatedWords(pointer).map(x => synset(x)) ).toSet.toList
    }

    /**
      * Get all of the synsets related to this one by this pointer type. Only returns synsets
      * connected by a semantic (e.g. synset-synset) relation.
      * @return Related synsets.
      */
    def semanticPointers(pointer: IPointer): List[ISynset] = {
      syn.getRelatedSynsets(pointer).map(id => dict.getSynset(id)).toList
    }

    /**
      * Get all of the synsets connected via this pointer.
      * @param pointer the pointer to find matching synsets for
      * @return List of all related synsets via the given pointer type.
      */
    def pointer(pointer: IPointer): List[ISynset] = {
      // A synset linked both lexically and semantically appears twice in this list.
      lexicalPointers(pointer) ++ semanticPointers(pointer)
    }

    /**
      * Get a mapping between all available pointers and the sysnsets they point to.
      * @return Map of pointer types to related synsets.
      */
    def pointers: Map[Pointer, List[ISynset]] = {
      // Pointer types with no related synsets are left out of the map.
      Pointer.values().map(p => (p, pointer(p))).filter(_._2.size > 0).toMap
    }

    //Convenience methods

    def alsoSee : List[ISynset]= pointer( Pointer.ALSO_SEE )

    def antonym : List[ISynset]= pointer( Pointer.ANTONYM )

    def attribute : List[ISynset]= pointer( Pointer.ATTRIBUTE )

    def cause : List[ISynset]= pointer( Pointer.CAUSE )

    def derivationallyRelated : List[ISynset]= pointer( Pointer.DERIVATIONALLY_RELATED )

    def derivedFromAdj : List[ISynset]= pointer( Pointer.DERIVED_FROM_ADJ )

    def entailment : List[ISynset]= pointer( Pointer.ENTAILMENT )

    def hypernym : List[ISynset]= pointer( Pointer.HYPERNYM )
    def instanceHypernym : List[ISynset]= pointer( Pointer.HYPERNYM_INSTANCE )

    def hyponym : List[ISynset]= pointer( Pointer.HYPONYM )
    def instanceHyponym : List[ISynset]= pointer( Pointer.HYPONYM_INSTANCE )

    def memberHolonym : List[ISynset]= pointer(Pointer.HOLONYM_MEMBER)
    def substanceHolonym : List[ISynset]= pointer(Pointer.HOLONYM_SUBSTANCE)
    def partHolonym : List[ISynset]= pointer(Pointer.HOLONYM_PART)

    def memberMeronym : List[ISynset]= pointer(Pointer.MERONYM_MEMBER)
    def substanceMeronym : List[ISynset]= pointer(Pointer.MERONYM_SUBSTANCE)
    def partMeronym : List[ISynset]= pointer(Pointer.MERONYM_PART)

    def participle : List[ISynset]= pointer(Pointer.PARTICIPLE)

    def pertainym : List[ISynset] = pointer(Pointer.PERTAINYM)

    def region : List[ISynset] = pointer(Pointer.REGION)
    def memberOfRegion : List[ISynset] = pointer(Pointer.REGION_MEMBER)

    def similarTo : List[ISynset] = pointer(Pointer.SIMILAR_TO)

    def topic : List[ISynset] = pointer(Pointer.TOPIC)
    def memberOfTopic : List[ISynset] = pointer(Pointer.TOPIC_MEMBER)

    def usage : List[ISynset] = pointer(Pointer.USAGE)
    def memberOfUsage : List[ISynset] = pointer(Pointer.USAGE_MEMBER)

    def verbGroup : List[ISynset] = pointer(Pointer.VERB_GROUP)

    def words : scala.collection.mutable.Buffer[String] = syn.getWords map { _.getLemma }
  }

  implicit class PathFindingRichSynset( syn : ISynset ) {
    /**
      * Find all paths to the given target synset.
      * @param syn2 The target synset (the destination). The synset this method is called on is the start point.
      * @param maxDepth The maximum path length.
      * @param pointerFilter Find only paths via pointers that for which this function returns true. By default uses all paths.
      * @return List of potential paths from source to target. In order from smallest path to largest path.
      */
    def pathsTo(syn2 : ISynset, maxDepth : Int = 5,
                pointerFilter : (Pointer => Boolean ) = ( p : Pointer ) => true) : List[List[Pointer]] = {

      /**
        * Keep track of potential paths to the target synset.
        */
      case class Potential( soFar : List[Pointer], synsetsSoFar : Set[Int], head : ISynset)

      val target = syn2.getOffset
      val visited = new HashSet[Int]()
      // The start is pre-marked so no path loops back through it.
      visited += syn.getOffset

      def helper( found : Set[List[Pointer]], potential : immutable.Seq[Potential], depth : Int) : Set[List[Pointer]] = {
        // Each round adds one pointer, so with maxDepth 5 the longest path returned has 5
        // pointers; maxDepth 0 returns no paths.
        if ( depth == maxDepth || potential.size == 0 ) {
          found
        } else {
          val targetFound = new ListBuffer[List[Pointer]]()
          val toCheck = potential.flatMap { pot =>
            pot.head.pointers.filter( p => pointerFilter( p._1 ) ).map { case (p, ns) =>
              // keep the target (unless already on this path) and any synset not yet visited
              p -> ns.filter( n => n.getOffset == target && !pot.synsetsSoFar.contains(n.getOffset) || !visited.contains( n.getOffset ) )
            }.filter { case (_, ns) => ns.size > 0 }.map { case (p, ns) =>
              // Marking happens while mapping, so a synset reached by two pointers in the same
              // round is kept for both here but blocks any later rounds.
              ns foreach( n => visited += n.getOffset )
              // The target is never expanded further; only the other synsets become new frontier
              // entries.
              val (f, rest) = ns.partition( _.getOffset == target )
              // One path is recorded per pointer type, however many times the target occurs under
              // it.
              if ( f.size > 0 ) { targetFound += ( pot.soFar ++ List(p) ) }
              p -> rest
            }.toList.flatMap { case (p, ns) =>
              ns.map( n => Potential( pot.soFar ++ List( p ), (pot.synsetsSoFar + pot.head.getOffset), n ) )
            }
          }.seq
          helper(found ++ targetFound, toCheck, depth + 1)
        }
      }

      val out = helper(Set(), List(Potential(List(), Set( syn.getOffset ), syn)), 0)
      // Paths are kept in a Set, so identical pointer sequences collapse; order among paths of
      // equal length is not fixed.
      out.toList.sortBy( _.size )
    }

  }

  log.info("Finished loading wordnet")

}
