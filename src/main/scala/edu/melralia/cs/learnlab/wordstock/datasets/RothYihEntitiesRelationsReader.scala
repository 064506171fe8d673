package edu.melralia.cs.learnlab.wordstock.datasets

import edu.melralia.cs.learnlab.wordstock.core._
import edu.stanford.nlp.ie.machinereading.domains.roth.RothCONLL04Reader

/** A reader for the Roth and Yih entity-relation datasets.
  */
class RothYihEntitiesRelationsReader(file: String)
    extends StanfordMREventReader {

  val name = "Roth-Yih entities and relations"

  override val toString = s"Roth-Yih entities-relations from $file"

  // The base annotation containing entity and relation info for
  // the entire dataset.
  private val baseAnnotation = makeAnnotation(
    new RothCONLL04Reader().read(file)
  ).get

  // Also get the base entities and relations views.
  private val entities = baseAnnotation(ViewName.GoldEntities)
  private val events = baseAnnotation(ViewName.GoldEvents)
  private val relations = baseAnnotation(ViewName.GoldRelations)

  /** The iterator method provides a method for processing all of the
    * sentences as separate annotations.
    */
  def iterator: Iterator[Annotation] = new Iterator[Annotation] {

    // Will iterate over sentence ids.
    private val sentences = (0 until baseAnnotation.numSentences).iterator

    def hasNext: Boolean = sentences.hasNext
    // Past the last sentence this throws NoSuchElementException.
    def next: Annotation = {

      // Get the sentence.
      val sentenceId = sentences.next
      val sentence = baseAnnotation.sentences(sentenceId)
      val rawText = sentence.rawText

      // Create an Annotation for this data. This requires some hacky
      // tokenization. Assume already tokenized and split on whitespace.
      val ann = new Annotation(
        id = s"RothCoNLL$sentenceId",
        rawText = rawText,
        tokenizedSentences = Vector(rawText.split("\\s+").toVector),
        tokenizerName = StandardAnnotators.Gold
      )

      // Copy over the entities into the new annotation.
      copyEntities(sentence, ann)

      // Copy DAGViews. Relations and events become DAGViews in the Annotation.
      copyDAGView(sentence, ann, relations)
      copyDAGView(sentence, ann, events)

      ann
    }
  }

  /** Copies over the constituents and relations of a view from the base data
    * into the current annotation. The only constituents/relations copied over
    * are those that are contained in the span of the sentence constituent.
    */
  private def copyDAGView(
    sentence: Constituent,
    annotation: Annotation,
    originalView: View
  ): Unit = {

    // Replicate the entity constituents.
    val ents = (originalView.constituents
      filter { c => sentence.contains(c) }
      map { c => c -> cloneConstituent(sentence, annotation, c) }
      toMap)

    // Set the relations between them.
    val rels = (originalView.relations
      filter { r => sentence.contains(r.source) && sentence.contains(r.target) }
      map { r =>
        // Both endpoints passed the same containment test that built ents. An endpoint missing
        // from the view's constituents would throw NoSuchElementException here.
        new Relation(
          source = ents(r.source),
          target = ents(r.target),
          relationLabel = r.label
        )
      })
    // Sentences with no relations get no view of this name, and their unrelated constituents are
    // dropped.
    if(rels.nonEmpty){
      annotation += new DAGView(
        originalView.viewName, annotation, ents.values.toVector, rels
      )
    }
  }

  /** Copies over the entities from the base data.
    */
  private def copyEntities(sentence: Constituent, annotation: Annotation):
      // The entity view is always added, even when it holds no constituents.
      Unit = {

    // Replicate the entity constituents.
    val ents = (entities.constituents
      filter { c => sentence.contains(c) }
      map { c => cloneConstituent(sentence, annotation, c) })

    // Add the new entities to the annotation.
    annotation += new SpanLabelView(
      ViewName.GoldEntities, annotation, Vector.empty, Vector.empty
    ){
      // Override the constituents accessor and use the new constituents.
      override val constituents = ents
    }
  }

  /** Creates a new version of the given constituent, adjusting the offsets
    * so they work properly in a sentence-level annotation.
    */
  private def cloneConstituent(
    sentence: Constituent,
    annotation: Annotation,
    c: Constituent
  ): Constituent = {
    // Span offsets.
    val start = c.span.start - sentence.span.start
    // Offsets become relative to the sentence start, so a sentence at 40..60 with an entity at
    // 45..48 gives 5..8. Callers pass only constituents the sentence contains, so both offsets
    // stay non-negative.
    val end = c.span.end - sentence.span.start

    // Make the new constituent.
    val label = c.label
    val cHead = c.head - sentence.span.start
    val attribs = c.attributes
    // The head is the original constituent's head, shifted like the span and returned by the lazy
    // override rather than recomputed for the clone.
    val cc = new Constituent(annotation, Span(start, end), c.viewName, label){
      override lazy val head = cHead
    }
    // Attributes go into the clone's own map after construction, one entry at a time.
    attribs.foreach{ case (k, v) => cc.attributes.update(k, v) }
    cc
  }

}
