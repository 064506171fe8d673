package edu.melralia.cs.learnlab.wordstock.core

import scala.collection.Set
import scala.collection.breakOut
import scala.collection.mutable.{HashMap => MHashMap}

import edu.melralia.cs.learnlab.core.features.Lexicon
import edu.melralia.cs.learnlab.wordstock.annotators.{Annotator,SentenceSplitter}
import SentenceSplitter.TokensAndCharacters

/** Annotation contains all of the core pieces of data needed for annotations.  */
case class Annotation(
    /** An identifier for this annotation. This will typically come from whatever corpus the data is being processed from. */
    id: String,

    /** This contains the original/raw text that is annotated.
      *  All [[Span]] objects refer to character offsets within this text.
      * */
    rawText: String,

    /** The sentence-separated, tokenized text, provided by an external tokenizer/sentence splitter. */
    tokenizedSentences: IndexedSeq[IndexedSeq[String]],

    /** The name of the tokenizer used to generate [[tokenizedSentences]]. */
    val tokenizerName: String,

    /** This specifies the character offsets for the beginning and end of each token in [[tokenizedSentences]].
      *  The outer IndexedSeq corresponds to sentences and the inner Indexed Seq to tokens within a sentence.
      *  Like [[Span]], the beginning offset is inclusive and the ending offset is exclusive.
      */
    tokenToCharacterMapping: Option[IndexedSeq[IndexedSeq[Span]]] = None,

    private val _views: MHashMap[ViewName, View] = new MHashMap[ViewName, View]()
) extends HasDefaultViews {
  // Extra constructor so tokensAndCharacters can be directly passed in
  private def this(
      id: String,
      rawText: String,
      tokensAndCharacters: TokensAndCharacters,
      tokenizerName: String) {
    this(id, rawText, tokensAndCharacters.tokenizedSentences, tokenizerName, tokensAndCharacters.characterMapping)
  }

  /** An alternative constructor in which a [[edu.melralia.cs.learnlab.wordstock.annotators.SentenceSplitter]]
    *  can be provided directly rather than specifying the tokens and character mapping.
    */
  def this(id: String, rawText: String, ssplitter: SentenceSplitter) {
    this(id,
         rawText,
         ssplitter.tokenizedSentencesWithCharacters(rawText),
         ssplitter.tokenizerName)
  }

  private[core] val _symbols: Lexicon = new Lexicon(Nil: _*)

  /**
   * Tokens are stored as symbol ids from _symbols, which must be initialized before this line
   * because vals run in declaration order.
   */
  private val _tokens: Array[Int] = tokenizedSentences.flatten.map(_symbols.apply).map(_.get).toArray
  private val _token2Character: IndexedSeq[(Int, Int)] = {
    tokenToCharacterMapping match {
      case Some(mapping) => {
        // let's check the mapping first
        assert(mapping.size == tokenizedSentences.size)
        // Each sentence must have exactly one span per token, or construction fails with an
        // AssertionError.
        mapping.zip(tokenizedSentences).foreach({ case (m, t) => assert(m.size == t.size) })
        // Flattening makes the index of each pair the global token id used by characterOffset.
        mapping.flatMap({(mm) => mm.map({ case span => (span.start, span.end) }) })
      }
      case None => {
        // Without a supplied mapping, offsets are computed from rawText and the tokens.
        TokenizerUtilities.token2Character(rawText, tokenizedSentences)
      }
    }
  }

  // This runs during construction, after _tokens and _token2Character are set, so the sentence
  // view exists before the lazy sentences value is first read.
  initializeSentenceView(tokenizerName)
  /**
   * Sentence spans are token offsets, not character offsets. For sentences of 3 and 2 tokens the
   * fold builds Span(0,3) then Span(3,5) from the seed Span(-1,0), and the tail drops the seed
   * after reversing.
   */
  private def initializeSentenceView(tokenizer: String) {
    // add the sentences as the initial view
    val sentenceSpans: Vector[(Span, String)] = tokenizedSentences
      .foldLeft(List(Span(-1, 0)))((r: List[Span], c: IndexedSeq[String]) => {
        val l = r.head
        Span(l.end, l.end + c.size) :: r
        })
      .reverse.tail
      .map(s => (s, "Sentence"))(breakOut)
    this += new SpanLabelView(ViewName(Views.Sentence, tokenizer), this, sentenceSpans)
  }

  /** All of the sentences in this Annotation. These are always available
    *  by default, which is why they have a special variable.
    */
  lazy val sentences: IndexedSeq[Constituent] = this(ViewName(Views.Sentence, tokenizerName)).constituents.sortBy(_.span.start)

  /** The number of sentences */
  lazy val numSentences: Int = sentences.size

  /**
   * Maps each token id to its sentence index; with sentence spans (0,3) and (3,5) this is
   * Array(0,0,0,1,1).
   */
  private lazy val tokenToSentenceMap = {
    sentences.map(_.span).zipWithIndex
      .flatMap({ case (span, sentenceId) => (span.start until span.end).map((i) => sentenceId) })
      .toArray
  }

  /** The tokens of the text */
  def tokens: IndexedSeq[String] = _symbols.lookupAll(_tokens).map(_.get)

  /** The tokens in a span */
  def tokensInSpan(span: Span): IndexedSeq[String] =
    // Array.slice clamps out-of-range bounds instead of throwing.
    _symbols.lookupAll(_tokens.slice(span.start, span.end)).map(_.get)

  @inline def tokenizedText: String = tokens mkString " "

  /** Number of tokens in the document/annotation */
  @inline def size: Int = _tokens.length

  /** Number of tokens in the document/annotation */
  @inline def length = _tokens.length

  override def toString(): String = {
    "Text: " + rawText + "\nwith views [" + viewNames.mkString(", ") + "]"
  }

  /** Get's the view corresponding to [[viewName]].
    *  An exception will be thrown if the view is not available.
    */
  def apply(viewName: ViewName): View = _views(viewName)

  /** The set of available views. */
  def viewNames: Set[ViewName] = _views.keySet

  /** Add the provided view to this annotation. */
  def +=(view: View) {
    // A view with the same name is replaced.
    _views(view.viewName) = view
    setDefaultView(view) // this will only be set if it's default
  }

  /** Runs [[annotator]] on this annotation, adding the resulting view. */
  def +=(annotator: Annotator): Unit = this += annotator(this)

  /** Copies views from [[that]], skipping any that would clobber.
    *  [[that]] must have the same raw text, tokenizer and tokenized text.
    */
  def ++=(that: Annotation) {
    if (that.rawText == this.rawText) {
      if (that.tokenizerName == this.tokenizerName) {
        // make sure the tokenized text is the same
        if (that.tokenizedText == this.tokenizedText) {
          // Views already present here are kept; only names missing from this annotation are
          // copied.
          val viewsToCopy = that.viewNames -- this.viewNames
          viewsToCopy.foreach({ (viewName) =>
            val otherView = that(viewName)
            // The clone is added instead of the other annotation's view itself.
            this += otherView.cloneForAnnotation(this)
          })
        }
        else throw new Exception(s"Cannot copy views from annotation. " +
                                 s"Expecting tokenizedText ${this.tokenizedText}, found ${that.tokenizedText}")
      }
      else throw new Exception(s"Cannot copy views from annotation. " +
                               s"Expecting tokenizerName ${this.tokenizerName}, found ${that.tokenizerName}")
    }
    else throw new Exception(s"Cannot copy views from annotation. " +
                             s"Expecting rawText ${this.rawText}, found ${that.rawText}")
  }

  /** Remove the view specified by [[viewName]]. Skipped if it doesn't exist. */
  def -=(viewName: ViewName) {
    // Removing an absent view is a no-op.
    if (_views contains viewName) _views -= viewName
  }

  /** Returns the string labels for [[viewName]] that correspond to [[tokenId]]. */
  def tokenLabels(viewName: ViewName, tokenId: Int): IndexedSeq[String] = {
    // Throws if the view is missing or is not a TokenLabelView.
    _views(viewName).asInstanceOf[TokenLabelView].labels(tokenId)
  }

  /** Returns the character offset corresponding to [[tokenId]].
    *  The beginning offset is inclusive and the ending offset is exclusive,
    *  which is why both are available here.
    */
  def characterOffset(tokenId: Int): (Int, Int) = {
    // Any id at or past the token count maps to (rawText.length, rawText.length).
    if (tokenId >= _tokens.length) (rawText.length, rawText.length) // Past the last token maps to the end of the text
    else _token2Character(tokenId)
  }

  /** Returns the ID of the sentence that token [[tokenId]] comes from. */
  def sentenceId(tokenId: Int): Option[Int] = {
    // The position one past the last token is treated as part of the last sentence.
    if (tokenId == size) Some(sentences.size - 1)  // 1 past last token
    else if (tokenId < 0 || tokenId >= size) None // out of bounds
    else Some(tokenToSentenceMap(tokenId))
  }

  // Make a dummy constituent with tokens start to end.
  def makeDummyConstituent(start: Int, end: Int): Constituent = {
    // The empty view name and label are not registered anywhere, so this constituent belongs to no
    // view.
    new Constituent(
      this,
      Span(start, end),
      ViewName("",""),
      "")
  }
}
