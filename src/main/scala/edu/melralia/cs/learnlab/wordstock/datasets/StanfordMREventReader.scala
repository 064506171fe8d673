package edu.melralia.cs.learnlab.wordstock.datasets

import collection.JavaConversions._

import scala.collection.mutable.ListBuffer

import java.util.{List => JavaList}

import edu.stanford.nlp.ie.machinereading.structure.{RelationMention, EntityMention,
                                                      EventMention,
                                                      MachineReadingAnnotations}
import edu.melralia.cs.learnlab.wordstock.core._
import edu.stanford.nlp.pipeline.{Annotation => StanfordAnnotation}
import edu.stanford.nlp.ling.CoreAnnotations.SentencesAnnotation
import edu.stanford.nlp.ling.CoreAnnotations.TokensAnnotation
import edu.stanford.nlp.ling.CoreAnnotations.DocIDAnnotation
import edu.stanford.nlp.util.CoreMap
import edu.melralia.cs.learnlab.logging

/** Common functionality for reading Stanford MachineReading system output. */
trait StanfordMREventReader extends AnnotationReader with logging.HasLogging {
  /** Creates an Annotation object from a Stanford MR Annotation.
    *
    * This uses the common relation and entity extraction data format from Stanford's
    * core NLP tools. See the classes:
    * - edu.stanford.nlp.ie.machinereading.structure.EntityMention
    * - edu.stanford.nlp.ie.machinereading.structure.EventMention
    * - edu.stanford.nlp.ie.machinereading.structure.RelationMention
    *
    * @param doc Annotations loaded via Stanford CoreNLP. Presumably, this has been
    *            annotated with sentences, tokens, and then the entities and relation
    *            information of interest. The entity and relation information should be
    *            stored according to the conventions of Stanford MachineReading system. See
    *            edu.stanford.nlp.ie.machinereading.MachineReading for details.
    */
  def makeAnnotation(doc: StanfordAnnotation): Option[Annotation] = {
    val sentences: JavaList[CoreMap] = doc.get(classOf[SentencesAnnotation])
    val tokenizedSentences: IndexedSeq[IndexedSeq[String]] =
      sentences.map(sentence =>
        sentence.get(classOf[TokensAnnotation]).map(_.word).toIndexedSeq).toIndexedSeq
    // A document with no sentences yields None rather than an empty Annotation.
    if (sentences.size>0) {
      // The document id is read from the first sentence only.
      val id = sentences.head.get(classOf[DocIDAnnotation])
      // Tokens are joined with single spaces, so the raw text follows tokenization, not the
      // source. For example, [[A, b.], [C]] gives "A b. C".
      val rawString = tokenizedSentences.map(_.mkString(" ")).mkString(" ")
      val annotation = new Annotation(id, rawString, tokenizedSentences,
                                    StandardAnnotators.Stanford)
      // Add entities view (common to both relations and events).
      annotation += entityView(annotation, sentences)

      // Add relations view connecting entities from above.
      annotation += relationsView(annotation, ViewName.GoldRelations, sentences)(
        _.get(classOf[MachineReadingAnnotations.RelationMentionsAnnotation]))((rel, sentenceStart) => {
        // Get relation information, shifted by the sentence offset.
        val relationType = rel.getType
        val relationSubtype = rel.getSubType
        val (start,end) = (rel.getExtentTokenStart+sentenceStart,
                           rel.getExtentTokenEnd+sentenceStart)
        val span =
          // A reversed extent (start after end) is turned around: it runs from one token before
          // end, but not below 0, up to start. For example, start 7 and end 5 give Span(4, 7).
          if (start > end) Span(math.max(0, end-1), start)
          else if (start == end) Span(start, start+1)
          else Span(start, end)
        // Create the (non-terminal) root of the relation
        Some(new Constituent(annotation, span, ViewName.GoldRelations,
                             makeLabelPath(relationType, relationSubtype)))
      })

      annotation += relationsView(annotation, ViewName.GoldEvents, sentences)(
        _.get(classOf[MachineReadingAnnotations.EventMentionsAnnotation]))((rr, sentenceStart) => {
        // This cast throws if the finder returns any mention that is not an EventMention.
        val rel = rr.asInstanceOf[EventMention]
        // Get relation information, shifted by the sentence offset.
        val relationType = rel.getType
        val relationSubtype = rel.getSubType
        val (start,end) = (rel.getExtentTokenStart+sentenceStart,
                           rel.getExtentTokenEnd+sentenceStart)
        // Events with a negative shifted offset are skipped with a warning, so their arguments are
        // dropped too.
        if (start >= 0 && end >= 0) {
          // Create the (non-terminal) root of the relation
          Some(new Constituent(annotation, Span(start, end), ViewName.GoldEvents,
                               makeLabelPath(relationType, relationSubtype)))
        } else {
          log.warn("Possible error in reading ACE event for "+id+". Skipping this event.")
          None
        }
      })
      // TODO: Convert dependencies?
      Some(annotation)
    } else {
      None
    }
  }

  /**
   * Null parts are dropped and the path always starts with a slash. For example, (PER, null,
   * Individual) gives "/PER/Individual", and all nulls give "/".
   */
  private def makeLabelPath(seq: String*): String = seq.filter(_ != null).mkString("/", "/", "")

  protected def entityView(annotation: Annotation, sentences: JavaList[CoreMap]): SpanLabelView = {
    val viewName = ViewName.GoldEntities
    var sentenceStart = 0

    val cs = sentences.flatMap(sentence => {
      val mentions: JavaList[EntityMention] = sentence.get(classOf[MachineReadingAnnotations.EntityMentionsAnnotation])
      if (mentions != null && mentions.size > 0) {
        val cs = mentions.map(mentionToConstituent(annotation, viewName)(_, sentenceStart)).toList
        // The offset advances only after this sentence's mentions are mapped, so they are shifted
        // by this sentence's own start.
        sentenceStart += sentence.get(classOf[TokensAnnotation]).size
        cs
      } else {
        sentenceStart += sentence.get(classOf[TokensAnnotation]).size
        Seq()
      }
    })
    // Constituents are supplied through the override; this view has no relations.
    new SpanLabelView(viewName, annotation, Vector.empty, Vector.empty) { override val constituents = cs.toVector }
  }

  def relationsView(
      annotation: Annotation,
      viewName: ViewName,
      sentences: JavaList[CoreMap])(mentionFinder: CoreMap => JavaList[_ <: RelationMention])(
        rootMaker: (RelationMention, Int) => Option[Constituent]): DAGView = {
    var sentenceStart = 0
    // For each sentence, identify relations
    val cs = new ListBuffer[Constituent]
    val rs = new ListBuffer[Relation]
    sentences.foreach(sentence => {
      val (c,r) = sentenceRelations(annotation, viewName, mentionFinder, rootMaker)(sentence, sentenceStart)
      cs ++= c
      rs ++= r
      // The offset advances after the sentence is processed, keeping argument offsets relative to
      // the document.
      sentenceStart += sentence.get(classOf[TokensAnnotation]).size
    })
    new DAGView(viewName, annotation, cs.toVector, rs.toVector)
  }

  private def mentionToConstituent(annotation: Annotation, viewName: ViewName)(
      mention: EntityMention, sentenceStart: Int): Constituent = {
    val (start, end, mentionHead) = (mention.getExtentTokenStart() + sentenceStart,
                                     mention.getExtentTokenEnd()+sentenceStart,
                                     mention.getHeadTokenStart() + sentenceStart)
    val (corefId,objectId) = (mention.getCorefID(), mention.getObjectId())
    // If the extent is zero width we extend it to be non-zero width
    val span = if (start == end) Span(start, start+1) else Span(start, end)
    val label = makeLabelPath(mention.getMentionType, mention.getType, mention.getSubType)
    val constituent = new Constituent(annotation, span, viewName, label) {
      // The head is stored as a document-level token index, shifted like the extent.
      override lazy val head = mentionHead
    }
    constituent.attributes.update(ACEReader.objectId, objectId)
    constituent.attributes.update(ACEReader.corefId, corefId)
    constituent
  }

  private def sentenceRelations[T](
      annotation: Annotation,
      viewName: ViewName,
      mentionFinder: CoreMap => JavaList[_ <: RelationMention],
      rootMaker: (RelationMention, Int) => Option[Constituent])(
      sentence: CoreMap,
      sentenceStart: Int): (ListBuffer[Constituent], ListBuffer[Relation]) = {
    // Each call builds a new Constituent. The same entity used in two relations therefore yields
    // two constituents in this view.
    val argMaker = mentionToConstituent(annotation, viewName) _
    val mentions = mentionFinder(sentence)
    if (mentions != null && mentions.size > 0) {
      val cs = new ListBuffer[Constituent]
      val rs = new ListBuffer[Relation]
      mentions.foreach(rel => {
        val rootOption = rootMaker(rel, sentenceStart)
        rootOption match {
          case Some(root) =>
            val argNames = rel.getArgNames
            val argMentions = rel.getEntityMentionArgs
            this match {
              // For this reader the root is discarded. Its label becomes the edge label from arg1
              // to arg2, so exactly two arguments are required.
              case er: RothYihEntitiesRelationsReader =>
                // In this case we want no root; arg1 -> arg2 with the root type being the
                // relation label between the two.
                assert(argMentions.size==2)
                val from = argMaker(argMentions(0), sentenceStart)
                cs += from
                val to = argMaker(argMentions(1), sentenceStart)
                cs += to
                rs += new Relation(from, to, root.label)
              case other =>
                // Add root to our list of constituents from these relations
                cs += root
                // Construct constituents and relations for all arguments
                for (argId <- 0 until argMentions.size) {
                  val arg = argMaker(argMentions(argId), sentenceStart)
                  cs += arg
                  // Without names, arguments are labelled ARG0, ARG1, and so on. Given names must
                  // cover every argument index.
                  val argName = if (argNames == null) "ARG"+argId else argNames(argId)
                  rs += new Relation(root, arg, argName)
                }
            }
          // When the root maker returns None, the whole mention and its arguments are left out.
          case None => // Do nothing
        }
      })
      (cs, rs)
    } else (ListBuffer(), ListBuffer()) // No relations here
  }
}
