package edu.melralia.cs.learnlab.wordstock.annotators

import java.util.Properties

import scala.collection.breakOut

import edu.stanford.nlp.ling.{CoreAnnotations, CoreLabel}
import edu.stanford.nlp.pipeline.{Annotation, StanfordCoreNLP}

import edu.melralia.cs.learnlab.wordstock.annotators.SentenceSplitter.TokensAndCharacters
import edu.melralia.cs.learnlab.utilities.IOUtils
import edu.melralia.cs.learnlab.wordstock.core.{Span, StandardAnnotators}

/**
  * Wordstock wrapper for the Stanford annotators.
  */
object StanfordAnnotator {

  /**
    * The Stanford sentence splitter.
    */
  val sentences = new SentenceSplitter {
  
    /** The name of the tokenizer associated with this sentence splitter. */
    val tokenizerName: String = StandardAnnotators.Stanford

    /** The properties for configuring the StanfordCoreNLP instance. */
    val props = new Properties()
    // Only tokenization and sentence splitting are configured, so each call yields tokens and
    // sentence boundaries but no tags or parses. The pipeline is built once, when this object is
    // first initialized, and every call reuses it.
    props.put("annotators", "tokenize,ssplit")
    
    /** The Stanford CoreNLP instance. */
    val coreNLP = new StanfordCoreNLP(props)
  
    /**
      * A method that derives sentences, made up of tokens, from an input string. This method should not be used; it
      * always throws. The method tokenizedSentencesWithCharacters should be used instead.
      *
      * @param text The text to split into tokenized sentences.
      */
    def tokenizedSentences(text: String): IndexedSeq[IndexedSeq[String]] = {
      // This always throws, so callers of this splitter must use tokenizedSentencesWithCharacters.
      throw new Exception(s"The Stanford tokenizer provides tokens. So tokenizedSentencesWithCharacterMapping" +
        s" method should be used instead of the tokenizedSentences method.")
    }

    /**
      * Finds spans for each of the tokens and, thus, provides character mappings.
      *
      * @param text The text to split into tokenized sentences and find mappings for.
      */
    override def tokenizedSentencesWithCharacters(text: String): TokensAndCharacters = {
  
      // The annotation runs with the error output suppressed.
      def annotate: TokensAndCharacters = {
        
        // Annotates a document with sentence information
        val doc = new Annotation(text)
        // This fills in the sentence and token annotations on doc itself.
        coreNLP.annotate(doc)
        
        // Extracts sentences and tokens from the annotated document
        val coreTokens: IndexedSeq[IndexedSeq[CoreLabel]] =
          // Sentence order and token order are kept, so the tokens and the spans below line up by
          // index.
          StanfordConverter.sentences(doc).map(StanfordConverter.tokens)
        
        // Finds the tokens as strings
        val tokens = coreTokens.map(_.map(_.get(classOf[CoreAnnotations.TextAnnotation]))(breakOut))(breakOut)
  
        // Computes character mappings
        val spans = coreTokens.map { coreTokens =>
          coreTokens.map { coreToken =>
            // The offsets are character positions in the original text, with the end exclusive.
            // For "Hi there.", "there" gets Span(3, 8).
            Span(coreToken.beginPosition, coreToken.endPosition)
          }(breakOut)
        }(breakOut)
  
        // Returns tokens and character ranges
        TokensAndCharacters(tokens, Some(spans))
      }
      
      IOUtils.suppressErr(annotate)
    }
  
  }
  
  /** The Stanford part-of-speech annotator. */
  val pos: Annotator = StanfordConverter.stanfordAnnotator(StanfordConverter.pos)
  
  /** The Stanford lemma annotator. */
  val lemma: Annotator = StanfordConverter.stanfordAnnotator(StanfordConverter.lemma)
  
  /** The Stanford named entity annotator. */
  val ne: Annotator = StanfordConverter.stanfordAnnotator(StanfordConverter.ne)
  
  /** The Stanford gender annotator. */
  val gender: Annotator = StanfordConverter.stanfordAnnotator(StanfordConverter.gender)
  
  /** The Stanford phrase-structure parse annotator. */
  val parse: Annotator = StanfordConverter.stanfordAnnotator(StanfordConverter.parse)
  
  /** The Stanford basic dependencies annotator. */
  val basicDependencies: Annotator =
    // Like the annotators above, this val is built once, during the first initialization of
    // StanfordAnnotator.
    StanfordConverter.stanfordAnnotator(StanfordConverter.basicDependencies)
  
  /** The Stanford collapsed dependencies annotator. */
  val collapsedDependencies: Annotator =
    StanfordConverter.stanfordAnnotator(StanfordConverter.collapsedDependencies)
  
  /** The Stanford collapsed CC dependencies annotator. */
  val collapsedCCDependencies: Annotator =
    StanfordConverter.stanfordAnnotator(StanfordConverter.collapsedCCDependencies)
  
  /** The Stanford universal dependencies annotator. */
  val universalDependencies: Annotator =
    StanfordConverter.stanfordAnnotator(StanfordConverter.universalDependencies)

  /** The Stanford document-based coreference annotator. */
  val coref: Annotator =
    StanfordConverter.stanfordAnnotator(StanfordConverter.coref)
  
}
