/*
 * Models a verb's inflection as five small enumerations and builds one from an XML inflection
 * element. Each enumeration is a case class whose companion lists its entries in valueSet. fromXml
 * reads five attributes by name, picks the entry whose typeName equals the attribute text, and
 * falls back to that enumeration's ns entry. Every field of Inflection defaults to ns, so
 * Inflection() matches an element with no attributes.
 */
package edu.melralia.cs.learnlab.wordstock.utilities.propbank

import scala.xml.Node

/**
 * fromXml only yields members of each companion's valueSet, but direct construction accepts any
 * entry.
 */
case class Inflection(
  person: PersonEntry = PersonEntry.ns,
  tense: TenseEntry = TenseEntry.ns,
  aspect: AspectEntry = AspectEntry.ns,
  voice: VoiceEntry = VoiceEntry.ns,
  form: FormEntry = FormEntry.ns
) 

case object Inflection {

  val tagName = "inflection"
  val personAttrName = "person"
  val tenseAttrName = "tense"
  val aspectAttrName = "aspect"
  val voiceAttrName = "voice"
  val formAttrName = "form"

  // node is an "inflection" element; missing or unknown attribute values map to "ns"
  def fromXml(node: Node): Inflection = {

    // \@ returns an empty string for an absent attribute, so the emptiness test only shortcuts the
    // search, which would also end at ns; person="third" gives PersonEntry.third, while "Third"
    // gives ns because equals is case-sensitive.
    val personStr = node \@ personAttrName
    val person = 
      if (personStr.isEmpty) PersonEntry.ns
      else {
        // A linear search; order within the set does not matter because each typeName in it is
        // distinct.
        PersonEntry.valueSet.find(entry => entry.typeName.equals(personStr))
        .getOrElse(PersonEntry.ns)
      }

    val tenseStr = node \@ tenseAttrName
    val tense =
      if (tenseStr.isEmpty) TenseEntry.ns
      else {
        TenseEntry.valueSet.find(entry => entry.typeName.equals(tenseStr))
        .getOrElse(TenseEntry.ns)
      }

    val aspectStr = node \@ aspectAttrName
    val aspect = 
      if (aspectStr.isEmpty) AspectEntry.ns
      else {
        AspectEntry.valueSet.find(_.typeName.equals(aspectStr))
        .getOrElse(AspectEntry.ns)
      }

    val voiceStr = node \@ voiceAttrName
    val voice = 
      if (voiceStr.isEmpty) VoiceEntry.ns
      else {
        VoiceEntry.valueSet.find(entry => entry.typeName.equals(voiceStr))
        .getOrElse(VoiceEntry.ns)
      }

    val formStr = node \@ formAttrName
    val form = 
      if (formStr.isEmpty) FormEntry.ns
      else {
        FormEntry.valueSet.find(entry => entry.typeName.equals(formStr))
        .getOrElse(FormEntry.ns)
      }

    Inflection(person=person, tense=tense, aspect=aspect, voice=voice, form=form)
  }

}

case class PersonEntry(
  typeName: String, descr: String)

object PersonEntry {
  /**
   * ns is both the fallback and a listed member, so an explicit value "ns" also parses to it.
   */
  val ns = PersonEntry("ns", "ns")
  val third = PersonEntry("third", "third person")
  val other = PersonEntry("other", "other person")
  /**
   * A new entry must be added here too, or its typeName will parse to ns.
   */
  val valueSet: Set[PersonEntry] = Set(ns, third, other)
}

case class TenseEntry(
  typeName: String, descr: String)

object TenseEntry {
  val ns = TenseEntry("ns", "ns")
  val present = TenseEntry("present", "present tense")
  val past = TenseEntry("past", "past tense")
  val future = TenseEntry("future", "future")
  val valueSet: Set[TenseEntry] = Set(ns, present, past, future)
}

case class AspectEntry(
  typeName: String, descr: String)

object AspectEntry {
  val ns = AspectEntry("ns", "ns")
  val perfect = AspectEntry("perfect", "perfect")
  val progress = AspectEntry("progress", "progress")
  val both = AspectEntry("both", " both")
  val valueSet: Set[AspectEntry] = Set(ns, perfect, progress, both)
}

case class VoiceEntry(
  typeName: String, descr: String)

object VoiceEntry {
  val ns = VoiceEntry("ns", "ns")
  val active = VoiceEntry("active", "active voice")
  val passive = VoiceEntry("passive", "passive voice")
  val valueSet: Set[VoiceEntry] = Set(ns, active, passive)
}

case class FormEntry(
  typeName: String, descr: String)

object FormEntry {
  val ns = FormEntry("ns", "ns")
  val infinitive = FormEntry("infinitive", "infinitive")
  val gerund = FormEntry("gerund", "gerund")
  val participle = FormEntry("participle", "participle")
  val full = FormEntry("full", "full")
  val valueSet: Set[FormEntry] = Set(ns, infinitive, gerund, participle, full)
}
