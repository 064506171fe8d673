/*
 * Builds word-level feature extractors for a Constituent, most of them reading only its last token
 * or the token label at that position. Each extractor yields a map from feature name to value,
 * usually as 1.0 indicators, and is wrapped in WordFeatureExtractor under a short identifier. The
 * n-gram features join extractors for the previous and next tokens with &. The affix features rely
 * on a padded substring helper. The Brown cluster and date features adapt Illinois extractors by
 * converting the whole annotation to an Illinois TextAnnotation on every call.
 */
package edu.melralia.cs.learnlab.wordstock.features

import scala.collection.JavaConversions._

import edu.illinois.cs.cogcomp.{edison => illinois}
import edu.stanford.nlp.{process => stanford}
import edu.melralia.cs.learnlab.core.features.FeatureExtractor
import edu.melralia.cs.learnlab.utilities.Utilities.RichString
import edu.melralia.cs.learnlab.wordstock.annotators.IllinoisConverter
import edu.melralia.cs.learnlab.wordstock.core.{Constituent, ViewName, Views}
import edu.melralia.cs.learnlab.wordstock.utilities.{NomLex, WordLists}
import edu.melralia.cs.learnlab.wordstock.utilities.Navigators.RichConstituent

object WordFeatures {
  // util
  private def mapToOne(features: String*): Map[String, Double] = features map {_ -> 1.0} toMap
  /**
   * This overload takes a whole sequence, such as the labels found at one token position.
   */
  private def mapToOne(features: IndexedSeq[String]): Map[String, Double] = features map {_ -> 1.0} toMap
  /**
   * A boolean becomes a single "true" or "false" key, so both outcomes appear as features.
   */
  private def boolStringToOne(b: Boolean): Map[String, Double] = Map(b.toString -> 1.0)

  // word identity features
  val word = WordFeatureExtractor(
    "word")(
    {(c: Constituent) => mapToOne(c.tokens.last)})

  /**
   * Lowercasing lets "The" and "the" fire the same feature.
   */
  val lowerCase = WordFeatureExtractor(
    "lc")(
    {(c: Constituent) => mapToOne(c.tokens.last.toLowerCase)})

  /**
   * This expects a non-empty last token, because charAt(0) on an empty string throws.
   */
  val capitalizationIndicator = WordFeatureExtractor(
    "cap")(
    {(c: Constituent) => boolStringToOne(c.tokens.last.charAt(0).isUpper)})
  
  // word length in characters
  val wordLength = WordFeatureExtractor(
    "")(
    {(c: Constituent) => Map("length" -> c.tokens.last.length.toDouble)})

  // presence of digits
  val hasDigit = WordFeatureExtractor(
    "has-digit")(
    {(c: Constituent) => boolStringToOne(c.tokens.last exists {_.isDigit})})

  // n-gram word features
  lazy val bigram = ConstituentFeatureExtractors.PreviousTokenInSentence.word & word
  lazy val lowercasedBigram = ConstituentFeatureExtractors.PreviousTokenInSentence.lowerCase & lowerCase
  /**
   * Unlike the other n-gram members, this is a def because it depends on the view, and the lemma
   * assertion runs on each call.
   */
  def lemmaBigram(lemmaView: ViewName) =
    ConstituentFeatureExtractors.PreviousTokenInSentence.lemma(lemmaView) & lemma(lemmaView)
  def posBigram(posView: ViewName) =
    ConstituentFeatureExtractors.PreviousTokenInSentence.pos(posView) & pos(posView)
  /**
   * The trigram adds the next token's word after the bigram's two parts.
   */
  lazy val trigram =
    ConstituentFeatureExtractors.PreviousTokenInSentence.word & word & ConstituentFeatureExtractors.NextTokenInSentence.word
  lazy val lowercasedTrigram =
    ConstituentFeatureExtractors.PreviousTokenInSentence.lowerCase & lowerCase & ConstituentFeatureExtractors.NextTokenInSentence.lowerCase

  /**
   * Fires "true" if the lowercased lemma is in WordLists.numbers, if it parses as a number through
   * RichString, or if the constituent itself reports isNumber.
   */
  val isNumber = WordFeatureExtractor(
    "is-number")(
    { (word: Constituent) =>
      val lemma = word.lemma.toLowerCase
      val isNum = (WordLists.numbers contains lemma) || lemma.isNumber || word.isNumber
      boolStringToOne(isNum)
    })

  /**
   * The assertion rejects any view not named POS when the extractor is built, not when features
   * are computed.
   */
  def pos(viewName: ViewName): FeatureExtractor[Constituent] = { assert(viewName.name == Views.POS); tokenLabelFeature(viewName) }

  /**
   * The identifier is the view name with whitespace runs turned into hyphens, plus ".coarse"; a
   * name printing as "a b" gives "a-b.coarse".
   */
  def coarsePOS(viewName: ViewName): FeatureExtractor[Constituent] = {
    import edu.melralia.cs.learnlab.wordstock.ling.POSUtils.PTBEnglish
    assert(viewName.name == Views.POS)
    WordFeatureExtractor(
      viewName.toString.replaceAll("\\s+", "-") + ".coarse")(
      { (c: Constituent) =>
        // last token of the constituent
        val tags = c.annotation.tokenLabels(viewName, c.span.end - 1) map PTBEnglish.coarsePOS
        // Each label is mapped through PTBEnglish.coarsePOS first, so distinct fine tags that
        // share a coarse tag become one feature.
        mapToOne(tags)
      })
  }

  /**
   * Shares tokenLabelFeature with pos and differs only in the asserted view name.
   */
  def lemma(viewName: ViewName): FeatureExtractor[Constituent] = { assert(viewName.name == Views.Lemma); tokenLabelFeature(viewName) }

  // features based directly on a token label view (e.g., POS, Lemma)
  def tokenLabelFeature(viewName: ViewName): FeatureExtractor[Constituent] = WordFeatureExtractor(
    viewName.toString.replaceAll("\\s+", "-"))(
    { (c: Constituent) =>
      // last token of the constituent
      val labels = c.annotation.tokenLabels(viewName, c.span.end - 1)
      // The index span.end - 1 selects the last token, and every label stored there becomes its
      // own indicator.
      mapToOne(labels)
    })

  /**
   * Non-verbs return an empty map, so no voice feature fires for them.
   */
  val voice = WordFeatureExtractor(
    "verb-voice")(
    { (word: Constituent) =>
      if(word.isVerb) {
        // Any dependent whose label ends in "pass", such as "nsubjpass", marks the verb as
        // passive.
        if(word.dependents exists {_.label.endsWith("pass")}) mapToOne("passive")
        else mapToOne("active")
      }
      else Map()
    })
    
  object EnglishSpecificWordFeatures {
    /**
     * The shape string comes from Stanford's wordShapeChris4 applied to the last token.
     */
    val wordShape =
      WordFeatureExtractor(
        "wordshape")(
        {(w: Constituent) => mapToOne(stanford.WordShapeClassifier.wordShapeChris4(w.tokens.last))})

    /**
     * The Set literal drops the repeated entries. When several suffixes match, as "er" and "ster"
     * do for "gangster", find returns whichever comes first in set iteration order, not in listing
     * order.
     */
    val deNominalNounProducingSuffixes =
      knownSuffixIndicator("de-nominal", Set(
        // affixes that change the part of speech to something other than a verb.
        "ade",
        "age",
        "ana",
        "arian",
        "ary",
        "dom",
        "eer",
        "er",
        "ery",
        "ese",
        "ess",
        "ette",
        "ette",
        "ful",
        "hood",
        "ian",
        "ing",
        "ing",
        "ism",
        "ism",
        "ist",
        "ist",
        "ite",
        "itis",
        "let",
        "ling",
        "nik",
        "oid",
        "scape",
        "ship",
        "ster"))

    val deAdjectivalAbstractNounSuffixes =
      knownSuffixIndicator("de-adjectival", Set(
        // affixes that change the part of speech to something other than a verb.
        "ability",
        "ancy",
        "hood",
        "ity",
        "ness",
        "ship"
      ))

    val deVerbalSuffixes =
      knownSuffixIndicator("de-verbal", Set(
        "ate", "en", "fy", "ise", "ize"
      ))
    
    /**
     * This has no length check, so the bare token "ing" also counts.
     */
    val gerundSuffix = WordFeatureExtractor(
      "gerund")(
      { (c: Constituent) => boolStringToOne(c.tokens.last.endsWith("ing")) })

    val isNominalization = WordFeatureExtractor(
      "is-nom?")(
      { (c: Constituent) => boolStringToOne(NomLex.isKnownNominalization(c.tokens.last.toLowerCase)) })

    /**
     * verbForm returns an Option, and a token without a NomLex entry yields an empty map.
     */
    val nom2Verb = WordFeatureExtractor(
      "nom2verb")(
      { (c: Constituent) =>
        val vb = NomLex.verbForm(c.tokens.last.toLowerCase)
        if(!vb.isEmpty) mapToOne(vb.get)
        else Map[String, Double]()
      })

    val nomlexType = WordFeatureExtractor(
      "nomlexType")(
      { (c: Constituent) =>
        val nom = NomLex.nomType(c.tokens.last.toLowerCase)
        if(!nom.isEmpty) mapToOne(nom.get)
        else Map[String, Double]()
      })

    // These are all known English prefixes
    val temporalPrefixes = knownPrefixIndicator(
      "temporal",
      Set("ante", "pre", "pro", "brady", "tachy", "post", "re"))

    val quantityPrefixes = knownPrefixIndicator(
      "quantity",
      Set("bi", "hemi", "semi", "hyper", "hypo", "macro", "micro",
          "mono", "uni", "oligo", "pan", "poly", "multi", "quadri",
          "super", "supra", "tri", "ultra", "tetra", "penta", "hexa",
          "septa", "octo", "octa"))

    val spatialPrefixes = knownPrefixIndicator(
      "spatial",
      Set("circum", "peri", "dia", "trans", "ecto", "extra", "endo",
          "exo", "intra", "inter", "epi", "meso", "meta", "para",
          "retro", "sub", "infra"))

  }
    
  /** Wrapper for string.substring that pads with spaces if the
    * substring indices go past either end of the string
    *
    * @param s the base string
    * @param start the first index of the substring
    * @param end the index just past the end of the substring
    * @return the possibly padded substring
    */
  private def safeSubstring(s: String, start: Int, end: Int): String = {
    // Pads with spaces on whichever side the requested range leaves the string;
    // safeSubstring("cat", -2, 5) gives begin "  ", the middle "cat" and last "  ", so the result
    // is "  cat  ".
    val padding = " "
    val begin = (padding * scala.math.max(0, (-start)))
    val last = (padding * scala.math.max(0, (end - s.length)))
    begin + s.substring(
      scala.math.max(0, start),
      scala.math.min(s.length, end)) + last
  }

  /**
   * prefixes(3) on "running" gives "run", while prefixes(5) on "cat" gives "cat  ".
   */
  def prefixes(size: Int): FeatureExtractor[Constituent] =
    WordFeatureExtractor(
      "prefixes" + size)(
      { (input: Constituent) => mapToOne(safeSubstring(input.tokens.last, 0, size)) })

  /**
   * A start of word.length - size goes negative for short words, so suffixes(5) on "cat" gives "
   * cat".
   */
  def suffixes(size: Int): FeatureExtractor[Constituent] =
    WordFeatureExtractor(
      "suffixes" + size)(
      { (input: Constituent) =>
        val word = input.tokens.last
        mapToOne(safeSubstring(word, word.length - size, word.length))
      })

  /**
   * Yields the matched suffix plus "Y", or only "N". The word must be longer than the suffix, so
   * "freedom" gives "dom" and "Y" but "dom" alone gives "N".
   */
  def knownSuffixIndicator(name: String, set: Set[String]): FeatureExtractor[Constituent] =
    WordFeatureExtractor(
      "known-suffixes:" + name)(
      { (input: Constituent) =>
        val word = input.tokens.last
        val s: Option[String] = set.find((elem: String) => word.endsWith(elem) &&
          word.length > elem.length)
        if(s.isDefined)
          mapToOne(s.get, "Y")
        else
          mapToOne("N")
      })

  /**
   * This mirrors knownSuffixIndicator at the start of the word; with the temporal set, "prewar"
   * gives "pre" and "Y".
   */
  def knownPrefixIndicator(name: String, set: Set[String]): FeatureExtractor[Constituent] =
    WordFeatureExtractor(
      "known-prefixes:" + name)(
      { (input: Constituent) =>
        val word = input.tokens.last
        val p = set.find((elem: String) =>
          word.startsWith(elem) && word.length > elem.length)
        if(p.isDefined) 
          mapToOne(p.get, "Y")
        else
          mapToOne("N")
      })

  /** Wraps an Illinois word feature extractor */
  private def illinoisWordFeatures(bf: illinois.features.WordFeatureExtractor): FeatureExtractor[Constituent] =
    new FeatureExtractor[Constituent] {
      // An empty identifier leaves the Illinois feature names as they come.
      val identifier = ""
      def features(input: Constituent) = {
        val ta = IllinoisConverter.toTextAnnotation(input.annotation)
        // This position comes from the head word's span start, not the last token that the other
        // extractors read.
        val position = input.headWord.span.start
        // If two Illinois features share a name, toMap keeps the later value.
        bf.getWordFeatures(ta, position) map {f => f.getName -> f.getValue} toMap
      }
    }

  /**
   * The id and file are passed through along with the extractor class's own prefixes constant.
   */
  private def bc(id: String, file: String): illinois.features.factory.BrownClusterFeatureExtractor =
    new illinois.features.factory.BrownClusterFeatureExtractor(
      id,
      file,
      illinois.features.factory.BrownClusterFeatureExtractor.prefixes)

  /**
   * Each Brown cluster member differs only in its id and cluster file path.
   */
  val brown100: FeatureExtractor[Constituent] = illinoisWordFeatures(
    bc(
      "bc100",
      "resources/brown-clusters/brown-rcv1.clean.tokenized-CoNLL03.txt-c100-freq1.txt"))

  val brown320: FeatureExtractor[Constituent] = illinoisWordFeatures(
    bc(
      "bc302",
      "resources/brown-clusters/brown-rcv1.clean.tokenized-CoNLL03.txt-c320-freq1.txt"))

  val brown1000: FeatureExtractor[Constituent] = illinoisWordFeatures(
    bc(
      "bc1000",
      "resources/brown-clusters/brown-rcv1.clean.tokenized-CoNLL03.txt-c1000-freq1.txt"))

  val brown3200: FeatureExtractor[Constituent] = illinoisWordFeatures(
    bc(
      "bc3200",
      "resources/brown-clusters/brown-rcv1.clean.tokenized-CoNLL03.txt-c3200-freq1.txt"))

  /**
   * This wraps the Illinois dateMarker extractor and reads it at the head word position.
   */
  val ruleBasedDates =
    illinoisWordFeatures(illinois.features.factory.WordFeatureExtractorFactory.dateMarker)
}
