package edu.melralia.cs.learnlab.wordstock.features

import scala.collection.JavaConversions.asScalaBuffer

import edu.mit.jwi.item.IIndexWord
import edu.mit.jwi.item.ISynset
import edu.melralia.cs.learnlab.core.features.FeatureExtractor
import edu.melralia.cs.learnlab.wordstock.core.Constituent
import edu.melralia.cs.learnlab.wordstock.core.ViewName
import edu.melralia.cs.learnlab.wordstock.utilities.Navigators._
import edu.melralia.cs.learnlab.wordstock.utilities.RogetThesaurus
import edu.melralia.cs.learnlab.wordstock.utilities.VerbClassDictionary
import edu.melralia.cs.learnlab.wordstock.utilities.WordNet
import edu.melralia.cs.learnlab.wordstock.utilities.WordNet.RichSynset

object DictionaryFeatures {

  /** Looks up the raw text of the input in Roget's Thesaurus. */
  val rogetThesaurus = new FeatureExtractor[Constituent] {
    val identifier = "roget-thesaurus"
    def features(input: Constituent) = {
      RogetThesaurus(input.rawText) match {
        // No thesaurus entry means no features, not an "unknown" marker.
        case None => Map[String, Double]()
        case Some(e) => toMap(e: _*)
      }
    }
  }

  /** Looks up the head word of the input in the Levin verb index. */
  val levinClass = new FeatureExtractor[Constituent] {
    val identifier = "levin-class"
    def features(input: Constituent) = {
      val classes = VerbClassDictionary.classes(input.headWord.lemma)
      // An unlisted lemma gives the single feature "unknown" instead of an empty map.
      if (classes.size == 0) toMap("unknown")
      else toMap(classes.toList: _*)
    }
  }

  case class WordNetFeatures(lemmaView: ViewName, posView: ViewName) {
    /** Defines a feature extractor on the basis of a function that maps
        a word (the head word of the input constituent) and the index entry for
        that word to a set of features. */
    private def wn(name: String)(f: IIndexWord => Seq[String]) =
      WordNetFeatureExtractor(name)(_ match {
        case Some(iw) => f(iw)
        case None => Seq()
      })

    /** Defines a feature extractor on the basis of a function that maps
        a word (the head word of the input constituent) and its first
        (most frequent) sense to a set of features. */
    private def firstSense(name: String)(f: ISynset => Seq[String]) =
      // Runs only when an index entry was found. Sense 0 is taken as the most frequent one.
      wn(name)(iw => f(WordNet.word(iw.getWordIDs.get(0)).getSynset))

    /** Defines a feature extractor on the basis of a function that maps
        a word (the head word of the input constituent) and each of its
        senses to a set of features. */
    private def allSenses(name: String)(f: ISynset => Seq[String]) =
      // Features from all senses are concatenated, so an ID shared by two senses appears more than
      // once.
      wn(name)(iw => iw.getWordIDs.flatMap(w => f(WordNet.word(w).getSynset)))

    /** A feature indicating whether the word associated with the input
        constituent occurs in WordNet. */
    val existsEntry = WordNetFeatureExtractor("wn-exists")(_ match {
      case Some(iw) => Seq("Y")
      case None => Seq("N")
    })

    /** Indicates whether there is an entry in WordNet for the lemma
        and part of speech of the input. */
    val existsPOS = existsEntry & WordFeatures.coarsePOS(posView)

    /** The lemma of the input word. */
    val lemma = wn("wn-lemma")(iw => Seq(iw.getLemma))

    /** The synset for the first sense of the input word. */
    val synsetsFirstSense = firstSense("synsets-first-sense")(s =>
      Seq(s.getID.toString))

    /** The synsets for all senses of the input word. */
    val synsetsAllSenses = allSenses("synsets-all")(s =>
      Seq(s.getID.toString))

    /** The hypernym of the first sense of the input word. */
    val hypernymsFirstSense = firstSense("hypernyms-first-sense")(s =>
      s.hypernym.map(_.getID.toString))

    /** The hypernyms of all senses of the input word. */
    val hypernymsAll = allSenses("hypernyms-all")(s =>
      s.hypernym.map(_.getID.toString))

    /**
     * Features are synset IDs, so they match across words sharing a holonym.
     */
    val partHolonymsFirstSense = firstSense("part-holonyms-first-sense")(s =>
      s.partHolonym.map(_.getID.toString))

    val partHolonymsAll = allSenses("part-holonyms-all")(s =>
      s.partHolonym.map(_.getID.toString))

    val memberHolonymsFirstSense = firstSense("member-holonyms-first-sense")(s =>
      s.memberHolonym.map(_.getID.toString))

    val memberHolonymsAll = allSenses("member-holonyms-all")(s =>
      s.memberHolonym.map(_.getID.toString))

    val substanceHolonymsFirstSense = firstSense("substance-holonyms-first-sense")(s =>
      s.substanceHolonym.map(_.getID.toString))

    val substanceHolonymsAll = allSenses("substance-holonyms-all")(s =>
      s.substanceHolonym.map(_.getID.toString))

    /**
     * Each sense contributes the name of its lexical file.
     */
    val lexFileFirstSense = firstSense("lexfile-first-sense")(s =>
      Seq(s.getLexicalFile.getName))

    val lexFileAll = allSenses("lexfile-all")(s =>
      Seq(s.getLexicalFile.getName))

    /**
     * Only the first parameter list takes part in case-class equality, so extractors with the same
     * identifier compare equal whatever their functions.
     */
    case class WordNetFeatureExtractor(val identifier: String)(indexWordFeatures: Option[IIndexWord] => Seq[String])
    extends WordFeatureExtractor {
      override def headWordFeatures(c: Constituent): Map[String, Double] = {
        // Lookup uses both the lemma and the POS from the configured views, so the same lemma
        // under another part of speech may give a different entry or None.
        val iw = WordNet.indexWord(c.lemma(lemmaView), c.pos(posView))
        toMap(indexWordFeatures(iw): _*)
      }
    }
  }
}
