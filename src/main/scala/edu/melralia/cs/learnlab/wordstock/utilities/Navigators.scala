package edu.melralia.cs.learnlab.wordstock.utilities

import edu.melralia.cs.learnlab.wordstock.WordStock
import edu.melralia.cs.learnlab.wordstock.core.{Annotation, Constituent, View, ViewName, Span, Views}
import edu.melralia.cs.learnlab.wordstock.ling.NamedEntityUtils._
import edu.melralia.cs.learnlab.wordstock.ling.POSUtils.PTBEnglish._
import edu.melralia.cs.learnlab.wordstock.ling.ParseTreeUtils
import edu.melralia.cs.learnlab.wordstock.ling.ParseTreeUtils._
import edu.melralia.cs.learnlab.wordstock.utilities.navigators._

/** Navigator methods facilitate searching of constituents and views
  *
  * Some of the operations assume that constituent is associated with a 'ViewLike' object: a View or
  * Constituent itself. Annotation doesn't have a view associated with it
  *
  */

object Navigators {
  /** Methods to facilitate collections, or list of constituents */
  implicit class RichConstituentCollection(constituents: Iterable[Constituent]) {
    def rightMost: Option[Constituent] = {
      // maxBy and minBy throw on an empty collection, so this check must run before them. The same
      // guard is repeated in the methods below.
      if (constituents.isEmpty) {
        None
      }
      else {
        // Ties on end go to the shorter constituent because its length is negated. For two spans
        // ending at 5 with lengths 3 and 1, the keys are (5,-3) and (5,-1), so the one with length
        // 1 wins.
        Some(constituents.maxBy(c => (c.span.end, -c.length)))
      }
    }

    def leftMost: Option[Constituent] = {
      if (constituents.isEmpty) {
        None
      }
      else {
        // Ties on start go to the shorter constituent.
        Some(constituents.minBy(c => (c.span.start, c.length)))
      }
    }

    def longest: Option[Constituent] = {
      if (constituents.isEmpty) {
        None
      }
      else {
        // When lengths tie, maxBy keeps the first maximum it meets in iteration order.
        Some(constituents.maxBy(_.length))
      }
    }

    def shortest: Option[Constituent] = {
      if(constituents.isEmpty) {
        None
      }
      else {
        Some(constituents.minBy(_.length))
      }
    }

    /** Filter constituents that appear before a position */
    def before(position: Int): Iterable[Constituent] = {
      // A constituent that ends exactly at position counts as before it.
      constituents.filter{ _.span.end <= position }
    }

    /** Filter constituents that appear before the constituent */
    def before(constituent: Constituent): Iterable[Constituent] = {
      // Only constituents that end by the start of the given constituent are kept, so overlapping
      // ones are left out.
      this.before(constituent.span.start)
    }

    /** Filter constituents that appear after a position*/
    def after(position: Int): Iterable[Constituent] = {
      // A constituent that starts exactly at position counts as after it.
      constituents.filter{ _.span.start >= position }
    }

    /** Filter constituents that appear after the constituent */
    def after(constituent: Constituent): Iterable[Constituent] = {
      this.after(constituent.span.end)
    }

    /** Filter constituents that appear inside a span */
    def in(span: Span): Iterable[Constituent] = {
      constituents.filter{ c => span.contains(c.span) }
    }

    /** Filter constituents that appear in a sentence */
    def inSentence(sentenceId: Int): Iterable[Constituent] = {
      if (constituents.isEmpty) {
        Nil
      }
      else {
        // The sentence is looked up through the first constituent's annotation, so all
        // constituents are expected to share one annotation. An empty collection returns Nil
        // without touching any annotation.
        this.in(constituents.head.annotation.sentences(sentenceId).span)
      }
    }

    /** Filter constituents that appear in the same sentence as constituent */
    def inSameSentenceAs(constituent: Constituent): Iterable[Constituent] = {
      // A constituent that crosses sentences is matched against the sentence where it starts.
      this.inSentence(constituent.startSentenceId)
    }
  }

  /** Methods to facilitate constituent searches */
  implicit class RichConstituent(val constituent: Constituent) extends
    // super GenericEnrichedConstituent should be first
    GenericEnrichedConstituent with
    // Mix-in order sets linearization, so when traits define the same member, the one further
    // right takes precedence.
    HeadEnrichedConstituent with
    TokenLabelEnrichedConstituent with
    RelativeTokenEnrichedConstituent with
    POSEnrichedConstituent with
    RelativePOSEnrichedConstituent with
    ChunkEnrichedConstituent with
    NEEnrichedConstituent with
    ViewEnrichedConstituent with
    DependencyEnrichedConstituent with
    CoreferenceErichedConstituent {

    def lemma(viewName: ViewName): String = {
      // The assert rejects views of another kind before any label is read. It is skipped when
      // assertions are disabled at compile time.
      assert(viewName.name == Views.Lemma)
      tokenLabel(viewName)
    }

    def lemma: String = {
      tokenLabel(ann.lemmaView)
    }

    /* include token constituents */
    def tokenConstituents: IndexedSeq[Constituent] = for {
      // This yields one token-sized constituent per index in the half-open range. It is empty when
      // start equals end.
      tokenId <- constituent.span.start until constituent.span.end
    } yield constituent.annotation.makeDummyConstituent(tokenId,tokenId+1)

    /** Additional method specific to Gazetteers view */
    def gazetteerTypes(viewName: ViewName): IndexedSeq[String] = {
      assert(viewName.name == Views.Gazetteers)
      allLabelsInView(viewName)
    }

  }

  /** Methods to facilitate view searches */
  implicit class RichView(view: View){
    /* Method to find constituents that satisfy a condition */
    @inline private def findConstituent(viewType: String)(condition: (Constituent => Boolean)): IndexedSeq[Constituent] = {
      // make sure that the views have correct type
      assert(view.viewName.name == viewType)
      // filter keeps the view's own constituent order.
      view.constituents.filter(condition)
    }

    /* Sugar to search the constituents based on labels */
    @inline private def findConstituentByLabel(viewType: String)(labelCondition: (String => Boolean)): IndexedSeq[Constituent] = {
      // applies label condition on the constituent
      findConstituent(viewType)( (c: Constituent) => labelCondition(c.label))
    }

    /* Search for a NE label */
    @inline def findNE(neType: String): IndexedSeq[Constituent] = {
      findConstituentByLabel(Views.NamedEntity)( _ == neType)
    }

    /* Methods to search for named entity (NE) constituents */
    @inline def persons: IndexedSeq[Constituent] = findNE(PERSON)
    @inline def locations: IndexedSeq[Constituent] = findNE(LOCATION)
    @inline def organizations: IndexedSeq[Constituent] = findNE(ORGANIZATION)

    /* Search for POS */
    @inline def findPOS(labelCondition: (String => Boolean)): IndexedSeq[Constituent] = {
      findConstituentByLabel(Views.POS)(labelCondition)
    }

    /* Methods to search for part-of-speech (POS) constituents from Penn Treebank */
    @inline def nouns: IndexedSeq[Constituent] = findPOS(isNoun(_))
    @inline def verbs: IndexedSeq[Constituent] = findPOS(isVerb(_))
    @inline def adjectives: IndexedSeq[Constituent] = findPOS(isAdjective(_))
    @inline def adverbs: IndexedSeq[Constituent] = findPOS(isAdverb(_))
    @inline def determiners: IndexedSeq[Constituent] = findPOS(isDeterminer(_))
    @inline def numbers: IndexedSeq[Constituent] = findPOS(isNumber(_))
    @inline def prepositions: IndexedSeq[Constituent] = findPOS(isPreposition(_))

    /* Search for parse phrases */
    @inline def findParsePhrase(phraseCondition: (String => Boolean)): IndexedSeq[Constituent] = {
      findConstituentByLabel(Views.FullParse)(phraseCondition)
    }

    /* Methods to search for parse phrases */
    @inline def np: IndexedSeq[Constituent] = findParsePhrase(nounPhrases.contains)
    @inline def vp: IndexedSeq[Constituent] = findParsePhrase(verbPhrases.contains)
    @inline def adjp: IndexedSeq[Constituent] = findParsePhrase(adjectivePhrases.contains)
    @inline def advp: IndexedSeq[Constituent] = findParsePhrase(adverbPhrases.contains)
    @inline def pp: IndexedSeq[Constituent] = findParsePhrase(prepositionPhrase.contains)
    /**
     * These are qualified because inside RichView the bare names clauses and phrases mean the
     * methods being defined here. Without the qualifier the method would call itself.
     */
    @inline def clauses: IndexedSeq[Constituent] = findParsePhrase(ParseTreeUtils.clauses.contains)
    @inline def phrases: IndexedSeq[Constituent] = findParsePhrase(ParseTreeUtils.phrases.contains)

  }

  implicit class RichAnnotation(annotation: Annotation) {
    /* Annotate annotation with a viewName, if annotator exists */
    def +=(viewName: ViewName) {
      // A view name with no standard annotator throws instead of being ignored.
      WordStock.standardAnnotators.get(viewName) match {
        case Some(annotator) => annotation += annotator
        case _ => throw new Exception("Standard annotator not defined for " + viewName)
      }
    }

    /* Methods to search for named entity (NE) constituents */
    def persons: IndexedSeq[Constituent] = annotation.ne.persons
    def locations: IndexedSeq[Constituent] = annotation.ne.locations
    def organizations: IndexedSeq[Constituent] = annotation.ne.organizations

    /* Methods to search for part-of-speech (POS) constituents from Penn Treebank */
    def nouns: IndexedSeq[Constituent] = annotation.pos.nouns
    def verbs: IndexedSeq[Constituent] = annotation.pos.verbs
    def adjectives: IndexedSeq[Constituent] = annotation.pos.adjectives
    def adverbs: IndexedSeq[Constituent] = annotation.pos.adverbs
    def determiners: IndexedSeq[Constituent] = annotation.pos.determiners
    def numbers: IndexedSeq[Constituent] = annotation.pos.numbers

    /* Methods to search for parse phrases */
    def np: IndexedSeq[Constituent] = annotation.parse.np
    def vp: IndexedSeq[Constituent] = annotation.parse.vp
    def pp: IndexedSeq[Constituent] = annotation.parse.pp
    def adjp: IndexedSeq[Constituent] = annotation.parse.adjp
    def advp: IndexedSeq[Constituent] = annotation.parse.advp
    def clauses: IndexedSeq[Constituent] = annotation.parse.clauses
    def allPhrases: IndexedSeq[Constituent] = annotation.parse.phrases
  }
}
