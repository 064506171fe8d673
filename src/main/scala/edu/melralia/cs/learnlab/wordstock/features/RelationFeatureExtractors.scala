/*
 * Builds named feature extractors over relations, each reading the source and target constituents
 * of a Relation and wrapping a per-relation function in RelationPropertyFeature under a string
 * identifier. Top-level members describe the pair directly (label, linear order and distance,
 * shared sentence or enclosing constituent) or reuse a constituent extractor on one endpoint. The
 * nested objects look at the stretch between the endpoints: its tokens, the chunks of a chunk view
 * inside it, the dependency path joining the endpoints' head words, and the path or common
 * ancestor in a full parse view. Most members are functions of a ViewName, so the view chosen by
 * the caller decides which annotation layer is read.
 */
package edu.melralia.cs.learnlab.wordstock.features

import edu.melralia.cs.learnlab.core.features.FeatureExtractor
import edu.melralia.cs.learnlab.wordstock.core._
import edu.melralia.cs.learnlab.wordstock.features.Features._
import edu.melralia.cs.learnlab.wordstock.utilities.Navigators._
import edu.melralia.cs.learnlab.wordstock.features.ConstituentFeatureExtractors._

/**
  * Feature extractors for relations
  */
object RelationFeatureExtractors {

  val relationLabel: FeatureExtractor[Relation] =
    new RelationPropertyFeature[String]("rel-label")(
      (r: Relation) => r.label
    )

  val linearPosition: FeatureExtractor[Relation] =
    new RelationPropertyFeature[String]("linear-position")(
      (r: Relation) => {
        val first = r.source
        val second = r.target
        // Only span boundaries are compared: a source starting at 5 with a target ending at 3
        // yields "before", and a target starting at or past the source end yields "after".
        if(first.span.start >= second.span.end)
          "before"
        else if (second.span.start >= first.span.end)
          "after"
        else {
          /* These cases should not happen if no tokens overlap. */
          if (first.contains(second))
            "first-contains-second"
          else if (second.contains(first))
            "second-contains-first"
          else
            "overlaps"
        }
      }
    )

  val linearDistance: FeatureExtractor[Relation] =
    new RelationPropertyFeature[Int]("linear-distance")(
      (r: Relation) => (r.source.span.end - r.target.span.start)
    )

  val binnedLinearDistance: FeatureExtractor[Relation] =
    // The raw distance is passed through binned with the thresholds -3 to 3, so its output depends
    // on that helper.
    binned(-3, -2, -1, 0, 1, 2, 3)(linearDistance)

  val inSameSentence: FeatureExtractor[Relation] =
    new RelationPropertyFeature[Boolean]("same-sentence?")(
      (r: Relation) => {
        // Only the sentence ids where each endpoint starts are compared, so an endpoint crossing a
        // sentence boundary is judged by its first sentence.
        r.source.startSentenceId == r.target.startSentenceId
      })

  def inSameConstituentInView(viewName: ViewName, name: String)
                             (constituentCheck: (Constituent => Boolean)): FeatureExtractor[Relation] =
    new RelationPropertyFeature[Boolean](s"same-constituent.${viewName}.${name}")(
      (r: Relation) => {
        val src = r.source
        val tgt = r.target
        // The view is looked up on the source's annotation, so the target must belong to that same
        // annotation for containment to be meaningful.
        val cs = src.annotation(viewName)
          .constituents
          .filter(c => constituentCheck(c) && c.contains(src) && c.contains(tgt))
        // True when at least one constituent passes the check and covers both endpoints; an empty
        // view gives false.
        cs.nonEmpty
      })

  def inSameNP(viewName: ViewName) =
    inSameConstituentInView(viewName, "np"){ c =>
      c.label.startsWith("NP")
    }

  def inSameVP(viewName: ViewName) =
    inSameConstituentInView(viewName, "vp") { c =>
      c.label.startsWith("VP")
    }

  def inSamePP(viewName: ViewName) =
    inSameConstituentInView(viewName, "pp") { c =>
      c.label.startsWith("PP")
    }

  def inSameClause(viewName: ViewName) =
    inSameConstituentInView(viewName, "clause") { c =>
      // The prefix test also accepts any label beginning with S, such as SBAR or SQ.
      c.label.startsWith("S")
    }

  def sourceFeatures(fex: FeatureExtractor[Constituent]): FeatureExtractor[Relation] =
    // The identifier is the constituent extractor's own identifier prefixed with "src.", keeping
    // it apart from the "tgt." copy below.
    new RelationPropertyFeature[Any]( s"src.${fex.identifier}")(
      (r: Relation) => fex(r.source)
    )

  def targetFeatures(fex: FeatureExtractor[Constituent]): FeatureExtractor[Relation] =
    new RelationPropertyFeature[Any](s"tgt.${fex.identifier}")(
      (r: Relation) => fex(r.target)
    )

  object TokensBetween {

    def featuresFromWordsBetween(name: String, fex: FeatureExtractor[Constituent]): FeatureExtractor[Relation] =
      new RelationPropertyFeature[Option[Map[String, Double]]](name)(
        (r: Relation) => {
          // When constituentBetween is None the feature is None; otherwise the constituent
          // extractor runs on the span between the endpoints.
          r.constituentBetween.map(fex(_))
        })

    def lemmasBetween(viewName: ViewName) =
      featuresFromWordsBetween("lemmas-between",
        allLemmas(viewName))

    def posBetween(viewName: ViewName) =
      featuresFromWordsBetween("pos-between",
        allPOS(viewName)
      )

    val wordsBetween =
      featuresFromWordsBetween("words-between",
        allWords
      )

    val numWordsBetween =
      featuresFromWordsBetween("num-words-between",
        constituentLength
      )

    val binnedNumWordsBetween =
      featuresFromWordsBetween("binned-num-words-between",
        binnedConstituentLength
      )

    val bigramsBetween =
      featuresFromWordsBetween("bigrams-between", allBigrams)

    val trigramsBetween =
      featuresFromWordsBetween("trigrams-between", allTrigrams)

    val lowerCasedWordsBetween =
      featuresFromWordsBetween("lc-words-between",
        allWordsLowerCased
      )

    val lowerCasedBigramsBetween =
      featuresFromWordsBetween("lc-bigrams-between",
        allBigramsLowerCased
      )

    val lowerCasedTrigramsBetween =
      featuresFromWordsBetween("lc-trigrams-between",
        allTrigramsLowerCased
      )

    val areConstituentsAdjacent: FeatureExtractor[Relation] =
      new RelationPropertyFeature[Boolean]("adjacent?")(
        (r: Relation) => {
          // Adjacency is checked in both orders, so the target may sit immediately after or
          // immediately before the source.
          r.target.span.start == r.source.span.end ||
            r.target.span.end == r.source.span.start
        }
      )

    val firstTokenBetween =
      featuresFromWordsBetween("first-token-between",
        FirstToken.word)

    val lowerCasedFirstTokenBetween =
      featuresFromWordsBetween("lc-first-token-between",
        FirstToken.lowerCase)

    val lastTokenBetween =
      featuresFromWordsBetween("last-token-between",
        LastToken.word)

    val lowerCasedLastTokenBetween =
      featuresFromWordsBetween("lc-last-token-between",
        LastToken.lowerCase)

  }

  object ChunksBetween {

    def chunkBetweenFeatureExtractor[T](name: String,
                                        chunkViewName: ViewName,
                                        fex: FeatureExtractor[Constituent])
                                       (filter: (Seq[Constituent] => Seq[Constituent]))  =
      // The identifier becomes "chunks-between." plus the given name.
      new RelationPropertyFeature[Map[String, Double]](s"chunks-between.${name}")(
        (r: Relation) => {
          val chunks = r.constituentBetween match {
            case Some(c) => {
              val chs = c.constituentsInConstituent(chunkViewName)
              // The filter runs only on a non-empty chunk list; a missing between span also gives
              // no chunks.
              if (chs.isEmpty) Seq[Constituent]()
              else filter(chs)
            }
            case None => Seq[Constituent]()
          }
          // Feature pairs from all selected chunks are merged by key with values summed, e.g. two
          // chunks each giving "dog" -> 1.0 produce "dog" -> 2.0; no selected chunks give an empty
          // map.
          chunks.flatMap(c => fex(c)).groupBy(_._1).mapValues {
            v => v.map(_._2).sum
          }
        })

    def noChunkBetween(chunkView: ViewName) =
      new RelationPropertyFeature[Boolean]("chunks-between.empty?")(
        (r: Relation) => {
          r.constituentBetween match {
            // This reads chunksInConstituent, while the chunk extractors above read
            // constituentsInConstituent.
            case Some(c) => c.chunksInConstituent(chunkView).isEmpty
            // A relation with no between span reports false rather than true.
            case None => false
          }
        })

    def headOfUnique(chunkView: ViewName) =
      chunkBetweenFeatureExtractor("head-of-unique-first", chunkView, HeadWord.word) {
        cs =>
          // Exactly one chunk keeps it; zero or several chunks give an empty feature map.
          if (cs.size == 1) cs else Seq()
      }

    def headOfFirstOfMany(chunkView: ViewName) =
      chunkBetweenFeatureExtractor("head-of-first-of-many", chunkView, HeadWord.word) {
        cs =>
          // With several chunks only the first is kept, so this also fires when just one chunk
          // lies between.
          if (cs.size > 0) Seq(cs.head) else Seq()
      }

    def headOfLastOfMany(chunkView: ViewName) =
      chunkBetweenFeatureExtractor("head-of-last-of-many", chunkView, HeadWord.word) {
        cs =>
          if (cs.size > 0) Seq(cs.last) else Seq()
      }

    def headsOfAll(chunkView: ViewName) =
      chunkBetweenFeatureExtractor("heads", chunkView, HeadWord.word) {
        cs => cs
      }

    def lowercasedHeadOfUniqueFirstChunkBetween(chunkView: ViewName) =
      chunkBetweenFeatureExtractor("lc-head-of-unique-first", chunkView, HeadWord.lowerCase) {
        cs => if (cs.size ==1) cs else Seq()
      }

    def lowercasedHeadOfFirstOfManyChunkBetween(chunkView: ViewName) =
      chunkBetweenFeatureExtractor("lc-head-of-first-of-many", chunkView, HeadWord.lowerCase) {
        cs => if (cs.size > 0) Seq(cs.head) else Seq()
      }

    def lowercasedHeadOfLastOfManyChunkBetween(chunkView: ViewName) =
      chunkBetweenFeatureExtractor("lc-head-of-last-of-many", chunkView, HeadWord.lowerCase) {
        cs => if (cs.size > 0) Seq(cs.last) else Seq()
      }

    def lowercasedHeadsOfChunksBetween(chunkView: ViewName) =
      chunkBetweenFeatureExtractor("lc-heads", chunkView, HeadWord.lowerCase) {
        cs => cs
      }

    def chunkPath(viewName: ViewName) =
      new RelationPropertyFeature[Option[String]]("chunks-path")(
        (r: Relation) => {
          r.constituentBetween match {
            case Some(c) => {
              // Chunk labels are joined with "-", e.g. NP then VP gives "NP-VP"; a between span
              // with no chunks gives Some("").
              Some(c.constituentsInConstituent(viewName).map(_.label).mkString("-"))
            }
            case None => None
          }
        })

  }

  object DependencyPaths {

    private def dependencyPathFeatures[T](viewName: ViewName, fexName: String)
                                         (featureMaker: ((IndexedSeq[Constituent],IndexedSeq[Constituent]) => T)): FeatureExtractor[Relation] =
      // The identifier has the form "name:dep-path:view".
      new RelationPropertyFeature[Any](s"${fexName}:dep-path:${viewName}")(
        (r: Relation) => {
          val srcHead = r.source.headWord(viewName)
          val tgtHead = r.target.headWord(viewName)
          // Paths start from the head words of both endpoints in the dependency view, and
          // featureMaker turns the upward and downward lists into the feature value.
          srcHead.pathsToCommonAncestor(tgtHead).map {
            case (l1, l2) => featureMaker(l1, l2)
          }
        })

    private def makePath(constituentList: IndexedSeq[Constituent],
                        connector: String,
                        constituentStringifier: (Constituent => String)) =
      constituentList
        .map(c => {
          // Each element is tagged with the label of its first incoming relation, or "root" when
          // it has none.
          val rel = c.incomingRelations.headOption match {
            case Some(r) => r.label
            case None => "root"
          }
          // For a node with text "dog" and incoming "nsubj" followed by a node "ran" with none,
          // joining with "^" gives "dog:nsubj^ran:root".
          s"${constituentStringifier(c)}:${rel}"
        }).mkString(connector)

    private def dependencyPathFeature(viewName: ViewName, name: String)
                                     (constituentStringifier: (Constituent => String)) =
      dependencyPathFeatures(viewName, name) {
        case (up, down) => {
          val upPath = makePath(up, "^", constituentStringifier)
          val downPath = makePath(down, "v", constituentStringifier)
          // The upward half uses "^" and the downward half "v", separated by a colon.
          s"${upPath}:${downPath}"

        }
      }

    def lexicalizedDependencyPath(viewName: ViewName) =
      dependencyPathFeature(viewName, "lex")( (c: Constituent) => c.rawText)

    def lowerCasedLexicalizedDependencyPath(viewName: ViewName) =
      dependencyPathFeature(viewName, "lc-lex")((c: Constituent) => c.rawText.toLowerCase)

    def unlexicalizedDependencyPath(viewName: ViewName) =
      // Every node renders as an empty string, so only relation labels remain, e.g.
      // ":nsubj^:root".
      dependencyPathFeature(viewName, "unlex")( (c: Constituent) => "")

    def lemmatizedDependencyPath(viewName: ViewName, lemmaView: ViewName) =
      dependencyPathFeature(viewName, "lemma")( (c: Constituent) => c.lemma(lemmaView) )

    def partOfSpeechDependencyPath(viewName: ViewName, posView: ViewName) =
      dependencyPathFeature(viewName, "pos")( (c: Constituent) => c.pos(posView) )

  }

  object FullParseFeatures {

    private def parseFeatureHelper[T](name: String, viewName: ViewName)
                           (parseConstituentFeatureExtractor: (Constituent, Constituent) => T) =
      // The identifier is name plus "." plus the view name.
      new RelationPropertyFeature[Any](s"${name}.${viewName.toString}")(
        (r: Relation) => {
          val src = r.source.inView(viewName)
          // Both endpoints are mapped into the parse view; if either has no counterpart there the
          // feature is None.
          val tgt = r.target.inView(viewName)
          (src, tgt) match {
            case (Some(c1), Some(c2)) => parseConstituentFeatureExtractor(c1, c2)
            case _ => None
          }
      })

    def parsePathFeatureExtractor[T](name: String, viewName: ViewName)
                               (pathFeatures: ((Seq[Constituent], Seq[Constituent]) => T)) =
      parseFeatureHelper(s"parse-path.${name}", viewName) {
        case (c1, c2) => c1.pathsToCommonAncestor(c2).map {
          case (l1, l2) => pathFeatures(l1, l2)
        }
      }

    def parsePathLabels(viewName: ViewName) =
      parsePathFeatureExtractor("labels", viewName) {
        case (list1, list2) => {
          val p1 = list1.map(_.label).mkString("^")
          // The upward labels are joined with "^" and the downward ones with "V", e.g. ["NP","S"]
          // and ["VP"] give "NP^S:VP".
          val p2 = list2.map(_.label).mkString("V")
          s"${p1}:${p2}"
        }
      }

    def parsePathLabelBigrams(viewName: ViewName) =
      parsePathFeatureExtractor("label.bigrams", viewName) {
        case (list1, list2) => {
          // grouped(2) takes non-overlapping pairs, so labels NP, S, ROOT give "NP^S" and a lone
          // "ROOT".
          val l1 = list1.map(_.label).grouped(2).map(_.mkString("^"))
          val l2 = list2.map(_.label).grouped(2).map(_.mkString("V"))
          (l1 ++ l2).toSeq
        }
      }

    def commonAncestorFeatures(viewName: ViewName)(fex: FeatureExtractor[Constituent]) =
      parseFeatureHelper(s"common-ancestor.${fex.identifier}", viewName) {
        case (c1, c2) =>
          // The constituent extractor runs on the common ancestor of the two parse constituents,
          // when one is found.
          c1.commonAncestor(c2).map(fex(_))
      }

    def commonAncestorHeadWord(viewName: ViewName) =
      commonAncestorFeatures(viewName)(HeadWord.word)

    def commonAncestorLowercasedHeadWord(viewName: ViewName) =
      commonAncestorFeatures(viewName)(HeadWord.lowerCase)

    def commonAncestorHeadLemma(parseView: ViewName, lemmaView: ViewName) =
      // The parse view chooses the ancestor, while the lemma view supplies the head word's lemma.
      commonAncestorFeatures(parseView)(HeadWord.lemma(lemmaView))
  }
}
