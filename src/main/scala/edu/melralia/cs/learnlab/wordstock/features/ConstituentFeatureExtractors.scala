/*
 * Builds feature extractors over constituents and combines them into ready-made instances.
 * Navigator objects map a constituent to related constituents (tokens, chunks, dependency
 * governors or dependents), keyed by the empty string or by a relation label. Property extractors
 * wrap one function of the constituent under a name. wordFeatures and context lift a per-token
 * extractor to every token of a span or to a window around it, summing results in a Counter. The
 * named-entity, gazetteer, regex and word-set extractors read annotation views or the raw text.
 */
package edu.melralia.cs.learnlab.wordstock.features

import edu.melralia.cs.learnlab.core.experiments.measurements.Counter
import edu.melralia.cs.learnlab.core.features.FeatureExtractor
import edu.melralia.cs.learnlab.wordstock.core.{Constituent, ViewName}
import edu.melralia.cs.learnlab.wordstock.ling.NamedEntityUtils
import edu.melralia.cs.learnlab.wordstock.utilities.Navigators._
import edu.melralia.cs.learnlab.wordstock.utilities.WordLists

object ConstituentFeatureExtractors {
	import WordFeatures._

	/**
	 * The first, last and head navigators each map the empty key to a single target, so their
	 * features carry no label.
	 */
	object FirstToken extends ConstituentNavigatorFeatures {
		val name = "first"
		def navigator(c: Constituent) = Map("" -> c.firstToken)
	}
	object LastToken extends ConstituentNavigatorFeatures {
		val name = "last"
		def navigator(c: Constituent) = Map("" -> c.lastToken)
	}
	object HeadWord extends ConstituentNavigatorFeatures {
		val name = "head"
		def navigator(c: Constituent) = Map("" -> c.headWord)
	}

	case class RelativeTokenInSentence(displacement: Int) extends ConstituentNavigatorFeatures {
		/**
		 * A negative displacement's toString already holds the minus sign, so 2 gives "word+2", -1
		 * gives "word-1" and 0 gives "word".
		 */
		val name = displacement match {
			case 0 => "word"
			case d if d > 0 => "word+" + displacement.toString
			case d if d < 0 => "word" + displacement.toString
		}
		def navigator(c: Constituent) =
			// An absent token gives an empty map and so no feature; otherwise there is one entry
			// under the empty key.
			c.relativeTokenInSentence(displacement).toSeq.map("" -> _).toMap
	}
	object NextTokenInSentence extends RelativeTokenInSentence(1)
	object PreviousTokenInSentence extends RelativeTokenInSentence(-1)
	object TwoAfterTokenInSentence extends RelativeTokenInSentence(2)
	object TwoBeforeTokenInSentence extends RelativeTokenInSentence(-2)

	case class PreviousChunkHead(chunkView: ViewName) extends ConstituentNavigatorFeatures {
		val name = s"chunk-before.$chunkView"
		/**
		 * This and the three chunk navigators below give an empty map when no chunk exists at that
		 * offset in the view.
		 */
		def navigator(c: Constituent) =
			c.previousChunkInSentence(chunkView)
			.map(chunk => "" -> chunk.headWord).toMap
	}

	case class NextChunkHead(chunkView: ViewName) extends ConstituentNavigatorFeatures {
		val name = s"chunk-after.$chunkView"
		def navigator(c: Constituent) =
			c.nextChunkInSentence(chunkView)
			.map(chunk => "" -> chunk.headWord).toMap
	}

	case class TwoBeforeChunkHead(chunkView: ViewName) extends ConstituentNavigatorFeatures {
		val name = s"chunk-two-before.$chunkView"
		def navigator(c: Constituent) =
			c.twoBeforeChunkInSentence(chunkView)
			.map(chunk => "" -> chunk.headWord).toMap
	}

	case class TwoAfterChunkHead(chunkView: ViewName) extends ConstituentNavigatorFeatures {
		val name = s"chunk-two-after.$chunkView"
		def navigator(c: Constituent) =
			c.twoAfterChunkInSentence(chunkView)
			.map(chunk => "" -> chunk.headWord).toMap
	}

	case class DependencyGovernor(dependencyView: ViewName) extends ConstituentNavigatorFeatures {
		val name = s"dep-gov.$dependencyView"
		def navigator(c: Constituent) = c.governor(dependencyView).map("" -> _).toMap
	}

	case class LabeledDependencyGovernor(dependencyView: ViewName) extends ConstituentNavigatorFeatures {
		val name = s"dep-gov.$dependencyView"
		/**
		 * Keys are relation labels instead of the empty key used by DependencyGovernor, while the
		 * name stays the same.
		 */
		def navigator(c: Constituent) = {
			val labeledGovernor = for {
				depNode <- c.inView(dependencyView).toSeq
				r <- depNode.incomingRelations
				(_, name, governor) = (r, r.label, r.source)
				} yield (name -> governor)
			// toMap keeps one governor per label; if two incoming relations share a label, only
			// the later one survives.
			labeledGovernor.toMap
		}
	}

	case class Dependents(dependencyView: ViewName) extends ConstituentNavigatorFeatures {
		val name = s"dep-obj.$dependencyView"
		/**
		 * This returns a Seq of pairs rather than a Map, so several dependents all keyed by the
		 * empty string are kept.
		 */
		def navigator(c: Constituent) = c.dependents(dependencyView).map(_.target).map("" -> _)
	}

	case class LabeledDependents(dependencyView: ViewName) extends ConstituentNavigatorFeatures {
		val name = s"dep-obj.$dependencyView"
		def navigator(c: Constituent) = {
			val labeledDependents = for {
				depNode <- c.inView(dependencyView).toSeq
				r <- depNode.outgoingRelations
				(_, name, child) = (r, r.label, r.target)
				} yield (name -> child)
			// As with the labeled governor, toMap keeps only the last child for a repeated label,
			// so two "nmod" dependents collapse to one.
			labeledDependents.toMap
		}
	}

	val constituentLabel: FeatureExtractor[Constituent] = new ConstituentPropertyFeature("label")((c: Constituent) => c.label)

	val text: FeatureExtractor[Constituent] = new ConstituentPropertyFeature("text")((c: Constituent) => c.rawText)
	val lowercasedText: FeatureExtractor[Constituent] = new ConstituentPropertyFeature("lc-text")((c: Constituent) => c.rawText.toLowerCase)

	/**
	 * Builds one character per token from that token's first character: "New York in 1999" gives
	 * "XXx0", and a leading "," stays ",".
	 */
	private def tokenShapeRepresentatives(c: Constituent) = {
		c.tokens.map{ t =>
			t(0) match {
				case x if Character.isLowerCase(x) => 'x'
				case x if Character.isUpperCase(x) => 'X'
				case x if Character.isDigit(x) => '0'
				case x => x
			}
		}.mkString("")
	}
	val constituentShapeFeature: FeatureExtractor[Constituent] = new ConstituentPropertyFeature("shape")(tokenShapeRepresentatives _)

	val constituentShapeFeaturesTruncated: FeatureExtractor[Constituent] =
		new ConstituentPropertyFeature("shape-truncated")((c: Constituent) =>{
				val sh = tokenShapeRepresentatives(c)
				// Shapes longer than six characters keep three characters from each end:
				// "XXxx0,XX" becomes "XXx...,XX".
				if (sh.length <= 6) sh
				else sh.substring(0,3) + "..." + sh.substring(sh.length - 3)
		})

	val constituentLength: FeatureExtractor[Constituent] =
		new ConstituentPropertyFeature("num-tokens")((c: Constituent) => c.size)
	val binnedConstituentLength: FeatureExtractor[Constituent] = Features.binned(1.0, 2, 3, 4, 5, 10, 20)(constituentLength)

	/**
	 * A root yields "ROOT"; otherwise the result is the label of the source of each incoming
	 * relation, which may be several labels.
	 */
	val parentLabel: FeatureExtractor[Constituent] = new ConstituentPropertyFeature[Seq[String]](
			"parent-label")(
			(input: Constituent) =>
		if(input.isRoot) List("ROOT")
		else { input.incomingRelations.map(_.source.label) }
	)

	/**
	 * Runs the per-token extractor on each token constituent and adds the results into one
	 * Counter, so a word that repeats adds up its values.
	 */
	def wordFeatures(wordFex: FeatureExtractor[Constituent]) = new FeatureExtractor[Constituent] {
		val identifier = s"all.${wordFex.identifier}"
		def features(input: Constituent) = {
			val counter = new Counter[String]
			for (w <- input.tokenConstituents) counter += wordFex.features(w)
			counter.toMap
		}
	}
	val allWords = wordFeatures(word)
	val allBigrams = wordFeatures(bigram)
	val allTrigrams = wordFeatures(trigram)
	val allWordsLowerCased = wordFeatures(lowerCase)
	val allBigramsLowerCased = wordFeatures(lowercasedBigram)
	val allTrigramsLowerCased = wordFeatures(lowercasedTrigram)
	def allPOS(viewName: ViewName) = wordFeatures(pos(viewName))
	def allLemmas(viewName: ViewName) = wordFeatures(lemma(viewName))

	/**
	 * Applies fex to up to contextSize tokens on each side of the span, clipped to the sentence,
	 * with keys prefixed "context.".
	 */
	def context
	(contextSize: Int, includePosition: Boolean)
	(fex: FeatureExtractor[Constituent]) =
	new FeatureExtractor[Constituent] {
		val identifier = fex.identifier
		def features(c: Constituent) = {
			val sentenceEnd = c.sentenceEnd
			val sentenceStart = c.sentenceStart
			val counter = new Counter[String]
			import c.span
			// Left tokens are measured from span.start and right tokens from span.end - 1, because
			// span.end is exclusive. For span [5,7) and contextSize 2, tokens 3 and 4 get
			// positions -2 and -1, and tokens 7 and 8 get 1 and 2.
			def withPosition(tokenId: Int, relativeTo: Int, feature: String) = {
				"context." + (if(includePosition) {
					s"position:${tokenId - relativeTo}.$feature"
				} else feature)
			}
			def addContextFeatures(start: Int, end: Int, relativeTo: Int) {
				for (i <- start until end) {
					// Each context token is wrapped as a one-token dummy constituent so that an
					// extractor written for constituents can run on it.
					val tokenFeatures = fex.features(c.annotation.makeDummyConstituent(i, i + 1))
					tokenFeatures foreach { case (key, value) =>
						counter += (withPosition(i, relativeTo, key) -> value)
					}
				}
			}
			// Positions before the sentence start get an "[OUTSIDE-SENTENCE]" marker at a negative
			// offset from span.start. With contextSize 2 and span.start == sentenceStart, that
			// gives positions -2 and -1. The loop is empty when the window fits in the sentence.
			for (i <- (span.start - contextSize) until sentenceStart) {
				counter += withPosition(i, span.start, "[OUTSIDE-SENTENCE]")
			}
			// Clipping to sentenceStart leaves the cut-off positions to the marker loop above.
			val start = math.max(span.start - contextSize, sentenceStart)
			addContextFeatures(start, span.start, span.start)
			val end = math.min(sentenceEnd, span.end + contextSize)
			addContextFeatures(span.end, end, span.end - 1)
			// This mirrors the left marker loop: a span ending at sentenceEnd with contextSize 2
			// gets markers at positions 1 and 2.
			for (i <- sentenceEnd until (span.end + contextSize)) {
				counter += withPosition(i, span.end - 1, "[OUTSIDE-SENTENCE]")
			}
			counter.toMap
		}
	}

	def attribute(attributeName: String): FeatureExtractor[Constituent] = {
		val name = s"attribute:$attributeName"
		// The value is an Option, so a constituent without this attribute yields None.
		new ConstituentPropertyFeature(name)(_.attributes.get(attributeName))
	}

	def isNamedEntity(viewName: ViewName): FeatureExtractor[Constituent] =
		new ConstituentPropertyFeature(s"is-ne:${viewName.toString}")(_.isNE(viewName))

	def neLabel(viewName: ViewName): FeatureExtractor[Constituent] =
		new ConstituentPropertyFeature(s"ne:${viewName.toString}")(_.neType(viewName))

	def coarseNELabel(viewName: ViewName): FeatureExtractor[Constituent] =
		new ConstituentPropertyFeature(
			s"coarse-ne:${viewName.toString}")(
			_.coarseNEType(viewName)
		)

	private def isNamedEntityType(neType: String)(viewName: ViewName): FeatureExtractor[Constituent] =
		new ConstituentPropertyFeature(
			s"is-$neType:${viewName.toString}")(
			(input: Constituent) =>  input.neType(viewName) == Some(neType)
		)
	/**
	 * Partial application leaves the view open, so isPerson(view) builds the extractor for that
	 * view.
	 */
	val isPerson = isNamedEntityType(NamedEntityUtils.PERSON) _
	val isLocation = isNamedEntityType(NamedEntityUtils.LOCATION) _
	val isPercent = isNamedEntityType(NamedEntityUtils.PERCENT) _
	val isOrganization = isNamedEntityType(NamedEntityUtils.ORGANIZATION) _
	val isMoney = isNamedEntityType(NamedEntityUtils.MONEY) _
	val isDate = isNamedEntityType(NamedEntityUtils.DATE) _
	val isTime = isNamedEntityType(NamedEntityUtils.TIME) _
	val isDuration = isNamedEntityType(NamedEntityUtils.DURATION) _
	val isMiscNamedEntity = isNamedEntityType(NamedEntityUtils.MISC) _

	val gazetteers = new FeatureExtractor[Constituent] {
		val identifier = "gz"
		// Each gazetteer type from the fixed gazetteer view becomes a feature with value 1.0, and
		// duplicate types collapse to one key.
		def features(input: Constituent) =
			input
				.gazetteerTypes(ViewName.IllinoisGazetteers)
				.map(t => t -> 1.0)
				.toMap
	}

	def regex(re: scala.util.matching.Regex): FeatureExtractor[Constituent] =
		// matches requires the whole raw text to fit the pattern, not just a substring; the
		// identifier carries the pattern source.
		new ConstituentPropertyFeature(
				s"regex.${re.regex}")(
				(input: Constituent) => re.pattern.matcher(input.rawText).matches
		)

	def setIndicator(
			caseSensitive: Boolean,
			name: String,
			set: Set[String]
	) = {
		// When matching ignores case, both the set and the input are lowercased, so "Monday"
		// matches "monday"; the whole raw text must be a member, so "next Monday" does not match.
		val items = if(caseSensitive) set else set.map(_.toLowerCase)
		Features.iverson(
			name)(
			(input: Constituent) => {
				val s = if(caseSensitive) input.rawText else input.rawText.toLowerCase
				items.contains(s)
			}
		)
	}

	val daysOfWeek = setIndicator(false, "days", WordLists.daysOfWeek)
	val months = setIndicator(false, "months", WordLists.months)

}
