/*
 * Identifies an annotation layer by pairing a view kind with the annotator that produced it. Views
 * and StandardAnnotators hold the plain string constants for both halves. The companion object
 * combines them into ready-made ViewName values. lookup then uses runtime reflection to index
 * those values by the names of the fields that hold them.
 */
package edu.melralia.cs.learnlab.wordstock.core

import scala.reflect.runtime.universe.TermSymbol

/**
 * As a case class, equality and hashing compare both parts, so ViewName("POS", "Gold") equals
 * GoldPOS but not StanfordPOS.
 */
case class ViewName(name: String, annotator: String) {
  /**
   * Gives "POS:Gold". Annotators may contain colons themselves, e.g. "POS:BLLIP:Fused:WSJ", so
   * only the first colon separates name from annotator.
   */
  override def toString() = name + ":" + annotator
  /**
   * A case-sensitive suffix test, so "CollapsedDependency", "EnhancedDependency" and
   * "UniversalDependency" count, but a name like "Dependencies" would not.
   */
  def isDependencyView = {
    // Only name is tested and annotator is ignored, so StanfordCollapsedCCDependencies and
    // GoldDependencies both give true, while GoldPOS gives false.
    name.endsWith("Dependency")
  }
}

/**
 * ViewName accepts any string as its name. Note that a field name can differ from its value:
 * NamedEntity is "NE" and EntityRelations is "Entities+Relations".
 */
object Views {
  val Sentence = "Sentence"
  val Lemma = "Lemma"
  val POS = "POS"
  val UniversalPOS: String = "UniversalPOS"
  val NamedEntity = "NE"
  val FullParse = "FullParse"
  val Dependency = "Dependency"
  val CollapsedDependency = "CollapsedDependency"
  val CollapsedCCDependency = "CollapsedCCDependency"
  val EnhancedDependency: String = "EnhancedDependency"
  val UniversalDependency: String = "UniversalDependency"
  val VerbSRL = "VerbSRL"
  val NominalSRL = "NominalSRL"
  val Coref = "Coref"
  val Gender = "Gender"
  val Gazetteers = "Gazetteers"
  val Chunks = "Chunks"
  val Entities = "Entities"
  val Relations = "Relations"
  val Events = "Events"
  val EntityRelations = "Entities+Relations"
  val SuperSense = "SuperSense"
  val SuperSenseBIO = "SuperSenseBIO"
}

/**
 * Several BLLIP values contain colons of their own, so BLLIPGeniaPOS renders as
 * "POS:BLLIP:GENIA+PubMed", and "Fused" sits between the parser name and the model.
 */
object StandardAnnotators {
  val Gold = "Gold"
  val Stanford = "Stanford"
  val Illinois = "Illinois"
  val MALTParser = "MALTParser"
  val MSTParser = "MSTParser"
  val EasyFirstParser = "EasyFirstParser"

  val BLLIPWSJPTB3 = "BLLIP:WSJ-PTB3"
  val BLLIPWSJPTB3Fused = "BLLIP:Fused:WSJ-PTB3"
  val BLLIPGenia = "BLLIP:GENIA+PubMed"
  val BLLIPGeniaFused = "BLLIP:Fused:GENIA+PubMed"
  val BLLIPOntonotesWSJ = "BLLIP:OntoNotes+WSJ"
  val BLLIPOntonotesWSJFused = "BLLIP:Fused:OntoNotes+WSJ"
  val BLLIPWSJ = "BLLIP:WSJ"
  val BLLIPWSJFused = "BLLIP:Fused:WSJ"
  val BLLIPWebTreebank = "BLLIP:SANCL2012-Uniform"
  val BLLIPWebTreebankFused = "BLLIP:Fused:SANCL2012-Uniform"
  val BLLIPGigaword = "BLLIP:WSJ+Gigaword-v2"
  val BLLIPGigawordFused = "BLLIP:Fused:WSJ+Gigaword-v2"

  val Utah = "Utah"
}

object ViewName {
  import StandardAnnotators._
  import Views._
  import scala.reflect.runtime.{universe => ru}

  /**
   * Every val from here down is a field of this object, so lookup keys it by the val's own
   * identifier. Renaming a val changes its lookup key even though the ViewName it holds stays the
   * same.
   */
  val GoldLemma = ViewName(Views.Lemma, Gold)
  val GoldPOS = ViewName(Views.POS, Gold)
  val GoldUniversalPOS = ViewName(Views.UniversalPOS, Gold)
  val GoldChunks = ViewName(Views.Chunks, Gold)
  val GoldNE = ViewName(Views.NamedEntity, Gold)
  val GoldFullParse = ViewName(Views.FullParse, Gold)
  /**
   * The view name is Views.Dependency, so isDependencyView is true and toString gives
   * "Dependency:Gold".
   */
  val GoldDependencies = ViewName(Views.Dependency, Gold)
  val GoldCoref = ViewName(Views.Coref, Gold)
  val GoldEntities = ViewName(Views.Entities, Gold)
  val GoldEvents = ViewName(Views.Events, Gold)
  val GoldRelations = ViewName(Views.Relations, Gold)
  val GoldSuperSenses = ViewName(Views.SuperSense, Gold)
  val GoldSuperSenseBIO = ViewName(Views.SuperSenseBIO, Gold)

  val StanfordSentences = ViewName(Views.Sentence, Stanford)
  val StanfordLemma = ViewName(Views.Lemma, Stanford)
  val StanfordPOS = ViewName(Views.POS, Stanford)
  val StanfordNE = ViewName(Views.NamedEntity, Stanford)
  val StanfordGender = ViewName(Views.Gender, Stanford)
  val StanfordFullParse = ViewName(Views.FullParse, Stanford)
  /**
   * The lookup key here is "StanfordBasicDependencies", while the view itself is just
   * "Dependency:Stanford".
   */
  val StanfordBasicDependencies = ViewName(Views.Dependency, Stanford)
  val StanfordCollapsedDependencies = ViewName(Views.CollapsedDependency, Stanford)
  val StanfordCollapsedCCDependencies = ViewName(Views.CollapsedCCDependency, Stanford)
  val StanfordUniversalDependencies: ViewName = ViewName(Views.UniversalDependency, Stanford)
  val StanfordEnhancedDependencies: ViewName = ViewName(Views.EnhancedDependency, Stanford)
  val StanfordCoref = ViewName(Views.Coref, Stanford)

  /**
   * Illinois defines no Lemma, NE or parse views among these fields, so lookup has no keys for
   * them.
   */
  val IllinoisSentences = ViewName(Views.Sentence, Illinois)
  val IllinoisGazetteers = ViewName(Views.Gazetteers, Illinois)
  val IllinoisPOS = ViewName(Views.POS, Illinois)
  val IllinoisChunks = ViewName(Views.Chunks, Illinois)

  /**
   * These use the imported Views names unqualified, so a new member of StandardAnnotators with the
   * same name as a view would make them ambiguous.
   */
  val BLLIPWSJPTB3POS = ViewName(POS, BLLIPWSJPTB3)
  val BLLIPWSJPTB3FullParse = ViewName(FullParse, BLLIPWSJPTB3)
  val BLLIPWSJPTB3FusedPOS = ViewName(POS, BLLIPWSJPTB3Fused)
  val BLLIPWSJPTB3FusedFullParse = ViewName(FullParse, BLLIPWSJPTB3Fused)
  val BLLIPGeniaPOS = ViewName(POS, BLLIPGenia)
  val BLLIPGeniaFullParse = ViewName(FullParse, BLLIPGenia)
  val BLLIPGeniaFusedPOS = ViewName(POS, BLLIPGeniaFused)
  val BLLIPGeniaFusedFullParse = ViewName(FullParse, BLLIPGeniaFused)
  val BLLIPOntonotesWSJPOS = ViewName(POS, BLLIPOntonotesWSJ)
  val BLLIPOntonotesWSJFullParse = ViewName(FullParse, BLLIPOntonotesWSJ)
  val BLLIPOntonotesWSJFusedPOS = ViewName(POS, BLLIPOntonotesWSJFused)
  val BLLIPOntonotesWSJFusedFullParse = ViewName(FullParse, BLLIPOntonotesWSJFused)
  val BLLIPWSJPOS = ViewName(POS, BLLIPWSJ)
  val BLLIPWSJFullParse = ViewName(FullParse, BLLIPWSJ)
  val BLLIPWSJFusedPOS = ViewName(POS, BLLIPWSJFused)
  val BLLIPWSJFusedFullParse = ViewName(FullParse, BLLIPWSJFused)
  val BLLIPWebTreebankPOS = ViewName(POS, BLLIPWebTreebank)
  val BLLIPWebTreebankFullParse = ViewName(FullParse, BLLIPWebTreebank)
  val BLLIPWebTreebankFusedPOS = ViewName(POS, BLLIPWebTreebankFused)
  val BLLIPWebTreebankFusedFullParse = ViewName(FullParse, BLLIPWebTreebankFused)
  val BLLIPGigawordPOS = ViewName(POS, BLLIPGigaword)
  val BLLIPGigawordFullParse = ViewName(FullParse, BLLIPGigaword)
  val BLLIPGigawordFusedPOS = ViewName(POS, BLLIPGigawordFused)
  val BLLIPGigawordFusedFullParse = ViewName(FullParse, BLLIPGigawordFused)

  /**
   * Field names and view names diverge again: UtahParser holds "FullParse:Utah", and
   * UtahEntityRelations renders as "Entities+Relations:Utah".
   */
  val UtahEntityRelations = ViewName(EntityRelations, Utah)
  val UtahParser = ViewName(FullParse, Utah)
  val UtahSuperSenses = ViewName(SuperSense, Utah)

  // Maps the name of each field of this object to its ViewName, found by reflection
  lazy val lookup: Map[String, ViewName] = {
    // Reflects on this object's own fields. The val is lazy so it is only built on first use,
    // after the ViewName fields above have been set; any field still unset would map to null.
    val r = ru.runtimeMirror(getClass.getClassLoader).reflect(this)
    // A val's members include both its getter, which is a method and is dropped by the collect,
    // and its underlying field, which is kept. Field symbol names carry a trailing space in Scala
    // reflection, which trim removes, so the keys read like "GoldPOS". The stream is lazy, and
    // toMap forces every field read.
    r.symbol.typeSignature.members.toStream
      .collect { case s: TermSymbol if !s.isMethod => r.reflectField(s) }
      .map(ss => ss.symbol.name.toString.trim -> ss.get.asInstanceOf[ViewName])
      .toMap
  }
}
