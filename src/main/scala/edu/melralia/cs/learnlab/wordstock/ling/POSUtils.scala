/*
 * Defines three part-of-speech tag sets (Penn Treebank English, Universal and Twitter) as objects
 * that share one trait for lookup by symbol and for category tests on plain string tags. Each tag
 * is built with a private `~` operator that pairs a symbol with a description. Each set's allTags
 * drives isPOSTag and a lazily built symbol-to-tag map. The category predicates compare the raw
 * string against symbols, so they work on tagger output without a lookup. PTB tags can also be
 * turned into Universal symbols through coarsePOS.
 */
package edu.melralia.cs.learnlab.wordstock.ling

object POSUtils {

  /**
   * Being a case class, two tags are equal only when both symbol and description match, which is
   * what Set membership in allTags and the category sets relies on.
   */
  sealed case class POSTag(val symbol: String, val description: String)

  /**
   * Lets a definition read `"NN" ~ "Noun"` to build a POSTag; being private, the syntax is
   * available only inside POSUtils.
   */
  private implicit class symbolWaitingForDescription(symbol: String) {
    def ~(description: String) = POSTag(symbol, description)
  }

  trait POSTagSet {
    /**
     * Implementors define this in their object body, which runs after the trait's initializer, so
     * any strict trait val reading it there would see null.
     */
    val allTags: Set[POSTag];
    /**
     * Lazy for the reason above: the map is built on first byName call, when allTags is already
     * set. Example: byName("NN") on PTBEnglish gives Some(NN).
     */
    private lazy val _byName: Map[String, POSTag] = allTags.map(p => (p.symbol -> p)).toMap

    /**
     * Rebuilds the symbol set on every call, so the cost is linear in the tag count; matching is
     * case-sensitive, so "nn" gives false.
     */
    def isPOSTag(tag: String): Boolean = allTags.map(_.symbol).contains(tag)
    /**
     * Unknown or differently cased names give None rather than throwing.
     */
    def byName(name: String): Option[POSTag] = _byName.get(name)

    /**
     * Each predicate expects a tag string from the same set; a string from another set gives false
     * unless its symbol happens to coincide.
     */
    def isNoun(tag: String): Boolean
    def isVerb(tag: String): Boolean
    def isPronoun(tag: String): Boolean
    def isAdjective(tag: String): Boolean
    def isAdverb(tag: String): Boolean
    def isNumber(tag: String): Boolean
    def isDeterminer(tag: String): Boolean
    def isPreposition(tag: String): Boolean
  }

  object PTBEnglish extends POSTagSet {

    /**
     * Symbols are the literal strings a PTB tagger emits, e.g. parentheses arrive as -LRB- and
     * -RRB-, not as the bracket characters.
     */
    val AFX   = "AFX"     ~ "affix"
    val dollar= "$"       ~ "dollar"
    val exclamation="!"   ~ "exclamation mark"
    val question= "?"     ~ "question mark"
    val pound= "#"        ~ "pound"
    val openQuote= "``"   ~ "opening quotation mark"
    val closeQuote= "''"  ~ "closing quotation mark"
    val openParen= "-LRB-"~ "opening parenthesis"
    val closeParen= "-RRB-"~ "closing parenthesis"
    val comma= ","        ~ "comma"
    val dash= "--"        ~ "dash"
    val period= "."       ~ "sentence terminator"
    val colon= ":"        ~ "colon or ellipsis"
    val CC   = "CC"       ~ "Coordinating conjunction"
    val CD   = "CD"       ~ "Cardinal number"
    val DT   = "DT"       ~ "Determiner"
    val EX   = "EX"       ~ "Existential there"
    val FW   = "FW"       ~ "Foreign word"
    val GW   = "GW"       ~ "mistranscription (goes with)"
    val HYPH = "HYPH"     ~ "unbound hyphen"
    val IN   = "IN"       ~ "Preposition or subordinating conjunction"
    val JJ   = "JJ"       ~ "Adjective"
    val JJR  = "JJR"      ~ "Adjective, comparative"
    val JJS  = "JJS"      ~ "Adjective, superlative"
    val LS   = "LS"       ~ "List item marker"
    val MD   = "MD"       ~ "Modal"
    val NN   = "NN"       ~ "Noun, singular or mass"
    val NNS  = "NNS"      ~ "Noun, plural"
    val NNP  = "NNP"      ~ "Proper noun, singular"
    val NNPS = "NNPS"      ~ "Proper noun, plural"
    val PDT  = "PDT"      ~ "Predeterminer"
    val POS  = "POS"      ~ "Possessive ending"
    val PRP  = "PRP"      ~ "Personal pronoun"
    val PRPPoss= "PRP$"   ~ "Possessive pronoun"
    val RB   = "RB"       ~ "Adverb"
    val RBR  = "RBR"      ~ "Adverb, comparative"
    val RBS  = "RBS"      ~ "Adverb, superlative"
    val RP   = "RP"       ~ "Particle"
    val SYM  = "SYM"      ~ "Symbol"
    val TO   = "TO"       ~ "to"
    val UH   = "UH"       ~ "Interjection"
    val VB   = "VB"       ~ "Verb, base form"
    val VBD  = "VBD"      ~ "Verb, past tense"
    val VBG  = "VBG"      ~ "Verb, gerund or present participle"
    val VBN  = "VBN"      ~ "Verb, past participle"
    val VBP  = "VBP"      ~ "Verb, non-3rd person singular present"
    val VBZ  = "VBZ"      ~ "Verb, 3rd person singular present"
    val WDT  = "WDT"      ~ "Wh-determiner"
    val WP   = "WP"       ~ "Wh-pronoun"
    val WPPoss= "WP$"     ~ "Possessive wh-pronoun"
    val WRB  = "WRB"      ~ "Wh-adverb"
    val XX   = "XX"       ~ "unintepretable material"


    /**
     * Must come after every tag val, since object fields initialize in order and a tag referenced
     * before its definition would still be null; a tag left out here is rejected by isPOSTag and
     * byName.
     */
    val allTags = Set(AFX,dollar,exclamation,question,pound,openQuote,closeQuote,openParen,closeParen,comma,dash,period,colon,CC,CD,DT,EX,FW,GW,HYPH,IN,JJ,JJR,JJS,LS,MD,NN,NNS,NNP,NNPS,PDT,POS,PRP,PRPPoss,RB,RBR,RBS,RP,SYM,TO,UH,VB,VBD,VBG,VBN,VBP,VBZ,WDT,WP,WPPoss,WRB,XX)

    val punctuations = Set(exclamation,pound,dollar,openQuote,closeQuote,openParen,closeParen,comma,dash,period,colon,question)

    val adjectives = Set(JJ ,JJR, JJS)
    /**
     * MD counts as a verb here, so isVerb("MD") is true even though coarsePOS maps MD to AUX.
     */
    val verbs = Set(MD,VB,VBD,VBG,VBN,VBP,VBZ)
    /**
     * PRP$ counts as a pronoun here, while coarsePOS maps it to DET.
     */
    val pronouns = Set(PRP,PRPPoss,WP,WPPoss)
    val nouns = Set(NN,NNP,NNPS,NNS)
    val adverbs = Set(RB,RBR,RBS,WRB)
    /**
     * EX is treated as a determiner for isDeterminer, whereas coarsePOS maps it to PRON.
     */
    val determiners = Set(DT,EX,PDT)

    /**
     * Compares symbols, not POSTag values, so callers pass only the tag string.
     */
    private def inSet(tag:String, set:Set[POSTag]) = set.map(_.symbol).contains(tag)

    def isNoun(tag:String) = inSet(tag,nouns)
    def isDeterminer(tag:String) = inSet(tag,determiners)
    /**
     * Only CD counts; LS list markers are not numbers here.
     */
    def isNumber(tag:String) = tag==CD.symbol 
    def isPronoun(tag:String) = inSet(tag,pronouns)
    def isVerb(tag:String) = inSet(tag,verbs)
    def isAdverb(tag:String) = inSet(tag,adverbs)
    def isAdjective(tag:String) = inSet(tag,adjectives)
    /**
     * IN also covers subordinating conjunctions, so "because" tagged IN passes as well as "to"
     * tagged TO.
     */
    def isPreposition(tag:String) = (tag == IN.symbol || tag == TO.symbol)

    /**
     * Open class means nouns, verbs including MD, adjectives, adverbs including WRB, and UH;
     * everything else is closed.
     */
    def isOpenClass(tag:String) = isNoun(tag) || isVerb(tag) || isAdjective(tag) ||
    isAdverb(tag) || tag == UH.symbol
    /**
     * Pure negation, so any string that is not an open-class tag counts as closed:
     * isClosedClass("DT") and isClosedClass("xyz") are both true, isClosedClass("NN") is false.
     */
    def isClosedClass(tag:String) = !isOpenClass(tag)
     


    /**
     * Returns the Universal symbol rather than the POSTag. Example: "NNP" gives "PROPN", "VBZ"
     * gives "VERB", "junk" gives "X".
     */
    def coarsePOS(tag:String): String = {
      
      // Each pattern like AFX.symbol is a stable identifier pattern compared with ==, not a
      // variable binding, so the match checks the string's value.
      val coarse = tag match {
        case AFX.symbol     => Universal.X
        case dollar.symbol  => Universal.PUNCT
        case exclamation.symbol => Universal.PUNCT
        case question.symbol => Universal.PUNCT
        case pound.symbol   => Universal.PUNCT
        case openQuote.symbol => Universal.PUNCT
        case closeQuote.symbol => Universal.PUNCT
        case openParen.symbol => Universal.PUNCT
        case closeParen.symbol => Universal.PUNCT
        case comma.symbol   => Universal.PUNCT
        case dash.symbol    => Universal.PUNCT
        case period.symbol  => Universal.PUNCT
        case colon.symbol   => Universal.PUNCT
        case CC.symbol      => Universal.CONJ
        case CD.symbol      => Universal.NUM
        case DT.symbol      => Universal.DET
        case EX.symbol      => Universal.PRON
        case FW.symbol      => Universal.X
        case GW.symbol      => Universal.X
        case HYPH.symbol    => Universal.PUNCT
        case IN.symbol      => Universal.ADP
        case JJ.symbol      => Universal.ADJ
        case JJR.symbol     => Universal.ADJ
        case JJS.symbol     => Universal.ADJ
        case LS.symbol      => Universal.PUNCT
        case MD.symbol      => Universal.AUX
        case NN.symbol      => Universal.NOUN
        case NNS.symbol     => Universal.NOUN
        case NNP.symbol     => Universal.PROPN
        case NNPS.symbol    => Universal.PROPN
        case PDT.symbol     => Universal.DET
        case POS.symbol     => Universal.PART
        case PRP.symbol     => Universal.PRON
        case PRPPoss.symbol => Universal.DET
        case RB.symbol      => Universal.ADV
        case RBR.symbol     => Universal.ADV
        case RBS.symbol     => Universal.ADV
        case RP.symbol      => Universal.PART
        case SYM.symbol     => Universal.PUNCT
        case TO.symbol      => Universal.ADP
        case UH.symbol      => Universal.INTJ
        case VB.symbol      => Universal.VERB
        case VBD.symbol     => Universal.VERB
        case VBG.symbol     => Universal.VERB
        case VBN.symbol     => Universal.VERB
        case VBP.symbol     => Universal.VERB
        case VBZ.symbol     => Universal.VERB
        case WDT.symbol     => Universal.DET
        case WP.symbol      => Universal.PRON
        case WPPoss.symbol  => Universal.PRON
        case WRB.symbol     => Universal.ADV
        case XX.symbol      => Universal.X
        // Catch-all keeps unknown or misspelled tags from raising MatchError by sending them to X.
        case _              => Universal.X
      }
      coarse.symbol
    }
  }

  /**
   * Universal's predicates test single symbols directly instead of going through category sets.
   */
  object Universal extends POSTagSet {

    val ADJ   = "ADJ"     ~ "Adjective"
    val ADP   = "ADP"     ~ "Adposition"
    val ADV   = "ADV"     ~ "Adverb"
    val AUX   = "AUX"     ~ "Auxiliary verb"
    val CONJ  = "CONJ"    ~ "Coordinating conjunction"
    val DET   = "DET"     ~ "Determiner"
    val INTJ  = "INTJ"    ~ "Interjection"
    val NOUN  = "NOUN"    ~ "Noun"
    val NUM   = "NUM"     ~ "Numeral"
    val PART  = "PART"    ~ "Particle"
    val PRON  = "PRON"    ~ "Pronoun"
    val PROPN = "PROPN"   ~ "Proper noun"
    val PUNCT = "PUNCT"   ~ "Punctuation"
    val SCONJ = "SCONJ"   ~ "subordinating conjunction"
    val SYM   = "SYM"     ~ "Symbol"
    val VERB  = "VERB"    ~ "Verb"
    val X     = "X"       ~ "Other"

    /**
     * Like PTBEnglish, this follows the tag vals so none of them is still null when the set is
     * built.
     */
    val allTags = Set(ADJ,ADP,ADV,AUX,CONJ,DET,INTJ,NOUN,NUM,PART,PRON,PROPN,PUNCT,SCONJ,SYM,VERB,X)
  
    /**
     * Proper nouns count as nouns, so both "NOUN" and "PROPN" return true.
     */
    def isNoun(tag:String) = tag == NOUN.symbol || tag == PROPN.symbol
    def isDeterminer(tag:String) = tag == DET.symbol
    def isNumber(tag:String) = tag == NUM.symbol 
    def isPronoun(tag:String) = tag == PRON.symbol
    def isVerb(tag:String) = tag == VERB.symbol
    def isAdverb(tag:String) = tag == ADV.symbol
    def isAdjective(tag:String) = tag == ADJ.symbol
    /**
     * Only ADP counts; SCONJ is not treated as a preposition.
     */
    def isPreposition(tag:String) = tag == ADP.symbol
  }


  object TwitterPOSTagset extends POSTagSet {

    //Twitter part of speech tags
    val N = "N" ~ "common noun"
    /**
     * Single letters and punctuation are this tag set's own symbols; several of them mean
     * something other than the same string in PTBEnglish.
     */
    val O = "O" ~ "pronoun, not possessive"
    val S = "S" ~ "nominal + possessive"
    val carat = "^" ~ "proper noun"
    val Z = "Z" ~ "proper noun + Possessive"
    val L = "L" ~ "nominal + verbal"
    val M = "M" ~ "proper noun + verbal"
    val V = "V" ~ "verb"
    val A = "A" ~ "adjective"
    val R = "R" ~ "adverb"
    val exclamation = "!" ~ "interjection"
    val D = "D" ~ "determiner"
    val P = "P" ~ "pre- or postposition or subordinating conjunction"
    val ampersand = "&" ~ "coordinating conjunction"
    val T = "T" ~ "verb particle"
    val X = "X" ~ "existential there, predeterminers"
    val Y = "Y" ~ "existential there or predeterminers, followed by verbal"
    val hashtag = "#" ~ "hashtag"
    val at = "@" ~ "at-mention"
    val tilde = "~" ~ "discourse marker, indications of continuation of a message across multiple tweets"
    val U = "U" ~ "url or email address"
    val E = "E" ~ "emoticon"
    val dollar = "$" ~ "numeral"
    val comma = "," ~ "punctuation"
    val G = "G" ~ "other abbreviations, foreign words, possessive endings, symbols, garbage"

    /**
     * Includes the compound tags S, Z, L and M, so isNoun is true for tokens that merge a noun
     * with a possessive or verb.
     */
    val nouns = Set(N,O,S,carat,Z,L,M)
    val openClass = nouns ++ Set(V,A,R,exclamation)
    val closedClass = Set(D,P,ampersand,T,X,Y)
    val twitterSpecific = Set(hashtag,at,tilde,U,E)
    /**
     * Union of the groups plus dollar, comma and G; a new tag must land in one of these for
     * isPOSTag and byName to see it.
     */
    val allTags = openClass ++ closedClass ++ twitterSpecific ++ Set(dollar,comma,G)

    def isNoun(tag:String) = nouns.exists(_.symbol == tag)
    def isDeterminer(tag:String) = tag == D.symbol 
    /**
     * Here "$" marks a numeral, unlike PTB, where it is a dollar sign.
     */
    def isNumber(tag:String) = tag == dollar.symbol
    /**
     * Only O is a pronoun; possessive S is counted by isNoun instead.
     */
    def isPronoun(tag:String) = tag == O.symbol
    def isVerb(tag:String) = tag == V.symbol
    def isAdverb(tag:String) = tag == R.symbol
    def isAdjective(tag:String) = tag == A.symbol
    def isPreposition(tag:String) = tag == P.symbol
  }
}
