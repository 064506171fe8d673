package edu.melralia.cs.learnlab.wordstock.features

import edu.melralia.cs.learnlab.wordstock.TestText
import edu.melralia.cs.learnlab.wordstock.WordStock._
import edu.melralia.cs.learnlab.wordstock.annotators.IllinoisAnnotator
import edu.melralia.cs.learnlab.wordstock.core._
import edu.melralia.cs.learnlab.wordstock.core.ViewName._
import edu.melralia.cs.learnlab.wordstock.utilities.TreeParser
import org.junit.Assert._
import org.junit.Test

/** The feature extractors on an annotation with gold POS, lemma, chunk, NE, dependency and parse views and the
  * Illinois gazetteers (lexical resources from the stand-ins under stubs/). */
class FeaturesTest {
  private val a = "John Smith bought the company in London on Monday. Mary did not eat two apples." using TestText.splitter
  a += new TokenLabelView(GoldPOS, a, Vector("NNP", "NNP", "VBD", "DT", "NN", "IN", "NNP", "IN", "NNP", ".",
    "NNP", "VBD", "RB", "VB", "CD", "NNS", ".").zipWithIndex.map(_.swap))
  a += new TokenLabelView(GoldLemma, a, Vector("John", "Smith", "buy", "the", "company", "in", "London", "on", "Monday", ".",
    "Mary", "do", "not", "eat", "two", "apple", ".").zipWithIndex.map(_.swap))
  a += new SpanLabelView(GoldChunks, a, Vector(Span(0, 2) -> "NP", Span(2, 3) -> "VP", Span(3, 5) -> "NP", Span(5, 6) -> "PP",
    Span(6, 7) -> "NP", Span(7, 8) -> "PP", Span(8, 9) -> "NP", Span(10, 11) -> "NP", Span(11, 14) -> "VP", Span(14, 16) -> "NP"))
  a += new SpanLabelView(GoldNE, a, Vector(Span(0, 2) -> "PERSON", Span(6, 7) -> "LOCATION", Span(8, 9) -> "DATE", Span(10, 11) -> "PERSON"))
  private val t = (0 until a.size).map(i => new Constituent(a, Span(i, i + 1), GoldDependencies, a.tokens(i)))
  a += new DAGView(GoldDependencies, a, t, Vector((2, 1, "nsubj"), (1, 0, "nn"), (2, 4, "dobj"), (4, 3, "det"), (2, 5, "prep"),
    (5, 6, "pobj"), (2, 7, "prep"), (7, 8, "pobj"), (2, 9, "punct"), (13, 10, "nsubj"), (13, 11, "aux"), (13, 12, "neg"),
    (13, 15, "dobj"), (15, 14, "num"), (13, 16, "punct")).map { case (g, d, l) => new Relation(t(g), t(d), l) })
  a += ForestView.fromSExpressions(GoldFullParse, a, Vector(TreeParser("(S (NP (NNP John) (NNP Smith)) (VP (VBD bought) " +
    "(NP (DT the) (NN company)) (PP (IN in) (NP (NNP London))) (PP (IN on) (NP (NNP Monday)))) (. .))"),
    TreeParser("(S (NP (NNP Mary)) (VP (VBD did) (RB not) (VP (VB eat) (NP (CD two) (NNS apples)))) (. .))")))
  a += IllinoisAnnotator.gazetteers

  private val chunks = a(GoldChunks).constituents
  private val Seq(johnSmith, bought, theCompany, _, london, _, monday, mary, didNotEat, twoApples) = chunks
  private def token(i: Int) = a.makeDummyConstituent(i, i + 1)

  @Test def wordFeatures(): Unit = {
    import WordFeatures._
    val fex = word ++ lowerCase ++ capitalizationIndicator ++ EnglishSpecificWordFeatures.wordShape ++ suffixes(3) ++
      pos(GoldPOS) ++ lemma(GoldLemma) ++ isNumber ++ voice ++ bigram ++ brown100 ++ ruleBasedDates
    assertEquals(Set("word.Monday", "lc.monday", "cap.true", "wordshape.Xxxxx", "suffixes3.day", "POS:Gold.NNP",
      "Lemma:Gold.Monday", "is-number.false", "word.Monday&word-1.word.word.on", "bc100:1101", "bc100:110100", "bc100:1101000",
      "date:weekday"), fex(token(8)).keySet)
    assertEquals(Map("is-number.true" -> 1.0), isNumber(token(14)))
    // the head word of "did not eat" is "eat"
    assertEquals(Map("verb-voice.active" -> 1.0), voice(didNotEat))
    assertEquals(Map(), brown100(token(11)) ++ ruleBasedDates(token(11)))
  }

  @Test def constituentFeatures(): Unit = {
    import ConstituentFeatureExtractors._
    val fex = FirstToken.word ++ HeadWord.word ++ NextChunkHead(GoldChunks).word ++
      LabeledDependencyGovernor(GoldDependencies).word ++ Dependents(GoldDependencies).word ++ neLabel(GoldNE)
    assertEquals(Set("first.word.word.the", "head.word.word.company", "chunk-after.Chunks:Gold.word.word.in",
      "dep-gov.Dependency:Gold.word.dobj.word.bought", "dep-obj.Dependency:Gold.word.word.the"),
      fex(theCompany).keySet)
    // every dependent's features, merged without a prefix
    assertEquals(Set("Smith", "company", "in", "on", ".").map("dep-obj.Dependency:Gold.word.word." + _),
      Dependents(GoldDependencies).word(bought).keySet)
    // two tokens each side, outside the sentence counted from the constituent
    assertEquals(Set("word.context.position:-2.London", "word.context.position:-1.on", "word.context.position:1..",
      "word.context.position:2.[OUTSIDE-SENTENCE]"), context(2, true)(WordFeatures.word)(monday).keySet)
    // as many tokens on the right as on the left
    assertEquals(Set("word.context.position:-1.Smith", "word.context.position:1.the"),
      context(1, true)(WordFeatures.word)(bought).keySet)
    assertEquals(Map("days.T" -> 1.0), (daysOfWeek ++ months)(monday))
    assertEquals(Map("gz.Locations.Cities" -> 1.0, "is-LOCATION:NE:Gold.Y" -> 1.0, "regex.L.*.Y" -> 1.0),
      (gazetteers ++ isLocation(GoldNE) ++ regex("L.*".r) ++ regex("x".r))(london))
  }

  @Test def parseFeatures(): Unit = {
    import ParseFeatures._
    val fex = headFeatures(GoldDependencies)(WordFeatures.word) ++ parsePhraseFeatures(GoldFullParse)(ConstituentFeatureExtractors.constituentLabel) ++
      subCategorization(GoldFullParse) ++ parsePathToRoot(GoldDependencies, true) ++ parsePathNgramsToRoot(GoldFullParse, false, 2)
    assertEquals(Set("head-word.Dependency:Gold.word.apples", "parse-phrase.FullParse:Gold.label.NP", "subcat:FullParse:Gold.VP->VB.NP",
      "parse-path:Dependency:Gold.apples-dobj-eat-root", "parse-path-ngram:2:FullParse:Gold.NP-VP",
      "parse-path-ngram:2:FullParse:Gold.VP-VP", "parse-path-ngram:2:FullParse:Gold.VP-S"), fex(twoApples).keySet)
  }

  @Test def relationFeatures(): Unit = {
    import RelationFeatureExtractors._
    val r = new Relation(johnSmith, london, "located")
    val fex = TokensBetween.wordsBetween ++ ChunksBetween.noChunkBetween(GoldChunks) ++ ChunksBetween.chunkPath(GoldChunks) ++
      inSameClause(GoldFullParse) ++ inSameVP(GoldFullParse) ++ DependencyPaths.unlexicalizedDependencyPath(GoldDependencies) ++
      FullParseFeatures.parsePathLabels(GoldFullParse) ++ FullParseFeatures.parsePathLabelBigrams(GoldFullParse)
    assertEquals(Set("words-between.all.word.bought", "words-between.all.word.the", "words-between.all.word.company",
      "words-between.all.word.in", "chunks-path.VP-NP-PP", "same-constituent.FullParse:Gold.clause.Y",
      "unlex:dep-path:Dependency:Gold.:nsubj^:root::pobjv:prepv:root", "parse-path.labels.FullParse:Gold.NP^S:NPVPPVVPVS",
      "parse-path.label.bigrams.FullParse:Gold.NP^S", "parse-path.label.bigrams.FullParse:Gold.NPVPP",
      "parse-path.label.bigrams.FullParse:Gold.VPVS"), fex(r).keySet)
    // only "." lies between Monday and Mary
    assertEquals(Map("chunks-between.empty?.Y" -> 1.0), ChunksBetween.noChunkBetween(GoldChunks)(new Relation(mary, twoApples, "x")) ++
      ChunksBetween.noChunkBetween(GoldChunks)(new Relation(monday, mary, "x")))
  }

  @Test def documentAndSimilarityFeatures(): Unit = {
    assertEquals(2.0, DocumentFeatures.bagOfWords(a)("bow.."), 0)
    assertEquals(16, DocumentFeatures.bagOfWords(a).size)
    val sentences = (a.sentences(0), a.sentences(1))
    val fex = SimilarityFeatures.wordOverlapJaccard ++ SimilarityFeatures.lemmaOverlapCosine ++ SimilarityFeatures.negationMismatch
    assertEquals(Map("word-overlap-jaccard.value" -> 1.0 / 16, "lemma-overlap-cosine.value" -> 1 / math.sqrt(10 * 7),
      "negation-mismatch.true" -> 1.0), fex(sentences))
  }

  @Test def dictionaryFeatures(): Unit = {
    import DictionaryFeatures._
    val wordNet = WordNetFeatures(GoldLemma, GoldPOS)
    val fex = rogetThesaurus ++ levinClass ++ wordNet.lemma ++ wordNet.synsetsFirstSense ++ wordNet.lexFileFirstSense
    assertEquals(Map("roget-thesaurus.consume" -> 1.0, "roget-thesaurus.devour" -> 1.0, "roget-thesaurus.dine" -> 1.0,
      "roget-thesaurus.feed" -> 1.0, "levin-class.39.1" -> 1.0, "wn-lemma.eat" -> 1.0, "synsets-first-sense.SID-01168486-V" -> 1.0,
      "lexfile-first-sense.verb.consumption" -> 1.0), fex(token(13)))
    assertEquals(Map("levin-class.unknown" -> 1.0, "wn-exists.N" -> 1.0), (levinClass ++ wordNet.existsEntry)(token(3)))
  }
}
