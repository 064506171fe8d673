package edu.melralia.cs.learnlab.wordstock.ling

import edu.melralia.cs.learnlab.wordstock.core.{Constituent, ForestView, ViewName, Views}

import scala.collection.IndexedSeq

/**
 * Description: Utility methods for processing parse trees.
 *
 */
object ParseTreeUtils {
	/* See http://www.clips.ua.ac.be/media/pennsyntax.pdf which I've replicated below for future reference
	 * ADJP	Adjective Phrase.
	 * ADVP	Adverb Phrase.
	 * CONJP	Conjunction Phrase.
	 * FRAG	Fragment.
	 * INTJ	Interjection. Corresponds approximately to the part-of-speech tag UH.
	 * LST	List marker. Includes surrounding punctuation.
	 * NAC	Not a Constituent; used to show the scope of certain prenominal modifiers within an NP.
	 * NP	Noun Phrase.
	 * NX	Used within certain complex NPs to mark the head of the NP. Corresponds very roughly to N-bar level but used quite differently.
	 * PP	Prepositional Phrase.
	 * PRN	Parenthetical.
	 * PRT	Particle. Category for words that should be tagged RP.
	 * QP	Quantifier Phrase (i.e. complex measure/amount phrase); used within NP.
	 * RRC	Reduced Relative Clause.
	 * UCP	Unlike Coordinated Phrase.
	 * VP	Verb Phrase.
	 * WHADJP	Wh-adjective Phrase. Adjectival phrase containing a wh-adverb, as in how hot.
	 * WHAVP	Wh-adverb Phrase. Introduces a clause with an NP gap. May be null (containing the 0 complementizer) or lexical, containing a wh-adverb such as how or why.
	 * WHNP	Wh-noun Phrase. Introduces a clause with an NP gap. May be null (containing the 0 complementizer) or lexical, containing some wh-word, e.g. who, which book, whose daughter, none of which, or how many leopards.
	 * WHPP	Wh-prepositional Phrase. Prepositional phrase containing a wh-noun phrase (such as of which or by whose authority) that either introduces a PP gap or is contained by a WHNP.
	 * X	Unknown, uncertain, or unbracketable. X is often used for bracketing typos and in bracketing the...the-constructions.
	    */

	val nounPhrases = Set("NP", "NX")
	val verbPhrases = Set("VP")
	val adjectivePhrases = Set("ADJP")
	val adverbPhrases = Set("ADVP")
	val prepositionPhrase = Set("PP")

	/**
	 * Clause-level tags are kept apart from phrases, so clause tags like S or SBAR are not in the
	 * phrase set.
	 */
	val clauses = Set("S", "SBAR", "SBARQ", "SINV", "SQ")
	val phrases = Set("ADJP", "ADVP", "CONJP", "FRAG", "INTJ", "LST", "NAC", "NP", "NX", "PP", "PRN", "PRT", "QP", "RRC", "UCP", "VP", "WHADJP", "WHAVP", "WHNP", "WHPP", "X")

	/*

	Examples:
        ( (S
            (NP-SBJ (DT This) )
            (VP (VBZ is)
              (NP-PRD
                (NP (DT a) (NN phrase) )
                      		(PP (IN with)
                  (NP (NN antecedent) ))))))

        ( (SBARQ
          (WHNP-1 (WP What) )
          (SQ (VBP are)
            (NP (PRP you) )
            (VP (VBG looking)
              (PP (IN for)
                (NP (-NONE- *T*-1) ))))))

              Says the CC
              "`y'all PRP
              better JJR
              not RB
              fuck NN
              with IN
              me PRP
              ''  ''
              , ,
              I PRP
              tell VBP
              ya'll NN
              , ,
              '' ''

        ( (S (CC Says)
             (NP-SBJ (DT the)
            (JJ whole)
            (NN fam))
        (VP (VBZ be)
            (RB be)
            (JJ clownish))
            (. .)))
        */

	protected def isNonTerminalType(phraseType: Set[String])(nonTerminal: String): Boolean =
		// Function tags are removed before lookup, so "NP-SBJ" and "NP-PRD" count as noun phrases.
		phraseType contains stripFunctionTags(nonTerminal)

	val isNonTerminalNounPhrase: (String) => (Boolean) = isNonTerminalType(nounPhrases)(_)
	val isNonTerminalVerbPhrase: (String) => (Boolean) = isNonTerminalType(verbPhrases)(_)
	val isNonTerminalAdjectivePhrase: (String) => (Boolean) = isNonTerminalType(adjectivePhrases)(_)
	val isNonTerminalAdverbPhrase: (String) => (Boolean) = isNonTerminalType(adverbPhrases)(_)
	val isNonTerminalPrepositionPhrase: (String) => (Boolean) = isNonTerminalType(prepositionPhrase)(_)

	/**
	 * Exact comparison: stripFunctionTags leaves "-NONE-" unchanged, because its hyphen is at
	 * index 0.
	 */
	def isNonTerminalNullLabel(nonTerminal: String): Boolean = nonTerminal == "-NONE-"

	/**
	 * Cuts at the first hyphen only when it is past index 0, e.g. "NP-SBJ-1" -> "NP", "WHNP-1" ->
	 * "WHNP". A leading hyphen keeps the label whole.
	 */
	def stripFunctionTags(label: String): String = if (label.indexOf("-") > 0) label.substring(0, label.indexOf("-")) else label

	/**
	 * Same first-occurrence rule for "=", e.g. "NP=2" -> "NP"; a label starting with "=" is
	 * returned unchanged.
	 */
	def stripIndexReferences(label: String): String = if (label.indexOf("=") > 0) label.substring(0, label.indexOf("=")) else label

	/**
	 * Gives the parent label of the phrase covering the input span, paired with its children's
	 * labels. Returns None when that phrase has no parent.
	 */
	def subCategorization(input: Constituent, viewName: ViewName): Option[(String, IndexedSeq[String])] = {
		// Only the full-parse view is supported here.
		assert(viewName.name == Views.FullParse)
		// Throws ClassCastException if the annotation is not a ForestView.
		val parse = input.annotation(viewName).asInstanceOf[ForestView]
		// Throws NoSuchElementException when no parse phrase matches the input span.
		val parsePhrase = parse.getParsePhrase(input.span).get
		val parent = parse.parent(parsePhrase)
		parent.map(p => {
			val parentLabel = p.label
			val children = p.outgoingRelations.map(_.target.label)
			parentLabel -> children
		})
	}
}
