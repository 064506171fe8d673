package edu.melralia.cs.learnlab.wordstock.core

import scala.collection.mutable.{HashMap, ListBuffer}

/** Stores information about a contiguous span of tokens.
  * A constituent is always associated with a particular view, and can have only one label
  * in that view. 
  * A constituent can also have relations to other constituents in that view, 
  * represented as a directed graph via incoming relations and outgoing relations.
  * Span is defined as token start offset to one token after the last token end offset i.e. [ ).
  * 
  * @param annotation the annotation to which this belong to
  * @param span Span over the tokens
  * @param viewName view name
  * @param constituentLabel String label of this constituent 
  */
class Constituent(val annotation: Annotation,
                  val span: Span,
                  val viewName: ViewName,
                  constituentLabel: String) {

  // The end is exclusive, so it may equal the token count. For 5 tokens, Span(3, 5) passes and
  // Span(3, 6) throws.
  if(span.end > annotation.size) {
    throw new Exception(
      s"Constituent cannot be longer than the number of tokens!. " +
      s"Span end = ${span.end}, number of tokens = ${annotation.size}")
  }
  
  /** Returns number of tokens */
  @inline def length = span.length

  @inline def size = length
  @inline def numberOfTokens = length

  /** returns view to which this constituent belongs to */
  @inline def view = annotation(viewName)
  
  /** Returns the tokens in this constituent's span */
  @inline def tokens = annotation.tokensInSpan(span)

  /** Returns the tokens in this constituent's span joined by spaces */
  def tokenizedSurfaceString = tokens.mkString(" ")
  
  /** Returns character offset of this constituent's span */
  lazy val characterSpan = {
    // The end offset is where the token just after the span starts. That range can take in
    // whitespace after the last token.
    Span(annotation.characterOffset(span.start)._1,
                  annotation.characterOffset(span.end)._1)
  }

  /** returns raw text that corresponds to this constituent */
  @inline def rawText = {
    // The trim removes that trailing whitespace, and any leading whitespace too.
    annotation.rawText.substring(characterSpan.start, characterSpan.end)
      .trim
  }

  /** toString of Constituent */
  override lazy val toString = {
    // An empty label drops the "label: " prefix. The string is built once, so later changes to the
    // annotation's text do not show.
    if(label.length > 0) s"$label: $rawText $span"
    else s"$rawText $span"
  }
  
  /** Stores the label in integer form. 
    * This is an index to the label String stored in the symbol table 
    * in the annotation object.
    * That is, string label can be obtained by 
    * annotation._symbols(_label)
    */
  private val _label: Int = annotation._symbols(constituentLabel).get

  /** returns label of this consituent. */
  @inline def label = annotation._symbols(_label).get

  /**
   * The identifier includes relations and attributes, so equals and hashCode change whenever a
   * relation is registered or an attribute is set. Finish those changes before storing a
   * constituent in a hashed set or map.
   */
  private def identifier = Constituent.Identifier(
    annotation.id,
    annotation.rawText,
    span,
    viewName,
    label,
    incomingRelations.map{ r => 
      // Each relation end is reduced to surface string, label, span and relation label instead of
      // its own identifier. Using the identifier would recurse back through this constituent's
      // relations without end.
      val src = r.source
      (src.tokenizedSurfaceString + ":" +
          src.label + ":" +
          src.span.toString() +r.label).hashCode()
    },
    outgoingRelations.map{ r => 
      // Outgoing relations are hashed from their target end in the same format as incoming ones.
      val src = r.target
      (src.tokenizedSurfaceString + ":" +
          src.label + ":" +
          src.span.toString() + r.label).hashCode()
    },
    attributes
  )

  /** Key-value map used to store attributes about this constituent */
  val attributes = new HashMap[String, String]()
  
  /**
    * Compares the identifiers of the two constituents. */
  override def equals(other: Any) = { 
    other match {
      case r: Constituent => identifier == r.identifier 
      case _ => false
    }
  }

  /** Consistent with the override of equals */
  override def hashCode() = identifier.hashCode()
  
  /** Checks if a single token id is within this constituent span */
  def contains(tokenId: Int): Boolean = span.contains(tokenId)
  
  /** Checks if a span is within this constituent span */
  def contains(span: Span): Boolean = this.span.contains(span)
  
  /** Checks if a constituent's span is within this constituent span */
  def contains(constituent: Constituent): Boolean = 
    this.contains(constituent.span)

  /** Start sentence id and end sentence id are useful for getting the 
    * sentences that overlap with this constituent */
  lazy val startSentenceId = annotation.sentenceId(span.start).get
  /**
   * Because the end is exclusive, this looks up the last token in the span.
   */
  lazy val endSentenceId = annotation.sentenceId(span.end - 1).get
  
  // :: Relation related implementations ::
  
  /** each constituent can have one head. 
    * this is the index of the last token of the span
    */
  lazy val head: Int = span.end - 1
  
  /** List buffer of incoming relations. Only Relation class should have access to this */
  private val _incomingRelations = new ListBuffer[Relation]
  /** List buffer of outgoing relations. Only Relation class should have access to this */
  private val _outgoingRelations = new ListBuffer[Relation]
  
  /** Relation class use this to add themselves to the source and target */
  private[core] def registerIncoming(relation: Relation): Unit = {
    // Nothing checks for duplicates, so registering the same relation twice lists it twice.
    _incomingRelations += relation
  } 
  /** Relation class use this to add themselves to the source and target */
  private[core] def registerOutgoing(relation: Relation): Unit = {
    _outgoingRelations += relation
  }
  
  /** Return a list of incoming relations of this constituent */
  def incomingRelations: IndexedSeq[Relation] = 
    // The copy means callers cannot change the buffer. It will not reflect relations registered
    // later.
    _incomingRelations.toVector
    
  /** Return a list of outgoing relations of this constituent */
  def outgoingRelations: IndexedSeq[Relation] = 
    _outgoingRelations.toVector

  /** convenience method to check if this constituent has any outgoing relations.
    * Behavior is undefined if the relations have not yet been well-formed.
    */
  def isLeaf = _outgoingRelations.isEmpty
  
  /** convenience method to check if this constituent has any incoming relations.
    * Behavior is undefined if the relations have not yet been well-formed.
    */
  def isRoot = _incomingRelations.isEmpty

  /** Create a clone of this constituent minus the relations and attributes */
  def emptyClone(newViewName: ViewName) = {
    new Constituent(annotation, span, newViewName, constituentLabel)
  }

  /** Create a clone of this constituent minus the relations and attributes 
    * With a different label*/
  def emptyClone(newViewName: ViewName, label: String) = {
    new Constituent(annotation, span, newViewName, label)
  }

  /** Get parent constituent that this constituent has a relation to,
    * If it exists. 
    * Returns None if there are multiple or no parents.
    */
  def parent: Option[Constituent] = {
    // A parent exists only with exactly one incoming relation.
    if(_incomingRelations.size == 1) {
      Some(_incomingRelations.head.source)
    } else None
  }
  
  @inline def overlaps(c: Constituent) = span.overlaps(c.span)
  @inline def isBefore(c: Constituent) = span.isBefore(c.span)
  @inline def isAfter(c: Constituent) = span.isAfter(c.span)

  /** Only clones the span, the constituent label, viewName and adds
    * the attributes to this new constituent */
  def cloneForAnnotation(other: Annotation): Constituent = {
    // The label goes in as a string, so it gets an index in the other annotation's symbol table.
    // Relations are not copied.
    val c = new Constituent(other, span, viewName, label)
    // The entries are copied into the new map, so later changes to either map do not affect the
    // other.
    c.attributes ++= this.attributes
    c
  }
}

object Constituent {
  /** Identity of a constituent: annotationId, annotation text, span, viewname, label,
    * hashes of the incoming and outgoing relations, and attributes. Kept out of the class so that
    * equality does not also compare the enclosing constituent. */
  private case class Identifier(val annotationId: String,
                                val annotationText: String,
                                val span: Span,
                                val viewName: ViewName,
                                val label: String,
                                val incoming: IndexedSeq[Int],
                                val outgoing: IndexedSeq[Int],
                                val attributes: HashMap[String, String]
                                )
}
