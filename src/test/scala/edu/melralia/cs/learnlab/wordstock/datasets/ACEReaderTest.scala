package edu.melralia.cs.learnlab.wordstock.datasets

import edu.melralia.cs.learnlab.wordstock.core.ClusterView
import edu.melralia.cs.learnlab.wordstock.core.ViewName._
import org.junit.Assert._
import org.junit.Test

class ACEReaderTest {
  private val sgm = "<DOC>\n<DOCID> NW_001 </DOCID>\n<BODY>\n<TEXT>\n<P>\n" +
    "John Smith traveled to Paris on Monday. He met the mayor there.\n</P>\n</TEXT>\n</BODY>\n</DOC>\n"

  /** APF offsets count the characters of the .sgm text without its tags; END is inclusive. */
  private def charseq(text: String) = {
    val start = sgm.replaceAll("<[^>]*>", "").indexOf(text)
    s"""<charseq START="$start" END="${start + text.length - 1}">$text</charseq>"""
  }
  private def entity(id: String, kind: String, mentions: (String, String)*) =
    s"""<entity ID="$id" TYPE="$kind" SUBTYPE="Individual" CLASS="SPC">""" + mentions.zipWithIndex.map { case ((t, text), i) =>
      s"""<entity_mention ID="$id-$i" TYPE="$t" LDCTYPE="$t"><extent>${charseq(text)}</extent><head>${charseq(text)}</head></entity_mention>"""
    }.mkString + "</entity>\n"
  private def argument(kind: String, id: String, role: String, text: String) =
    s"""<${kind}_argument REFID="$id" ROLE="$role"><extent>${charseq(text)}</extent></${kind}_argument>"""
  private val apf = """<?xml version="1.0"?>
<source_file URI="NW_001.sgm" SOURCE="newswire" TYPE="text"><document DOCID="NW_001">
""" + entity("E1", "PER", "NAM" -> "John Smith", "PRO" -> "He") + entity("E2", "GPE", "NAM" -> "Paris", "PRO" -> "there") +
    entity("E3", "PER", "NOM" -> "the mayor") +
    """<relation ID="R1" TYPE="PHYS" SUBTYPE="Located"><relation_mention ID="R1-1" LEXICALCONDITION="Preposition">""" +
    s"<extent>${charseq("John Smith traveled to Paris")}</extent>" + argument("relation_mention", "E1-0", "Arg-1", "John Smith") +
    argument("relation_mention", "E2-0", "Arg-2", "Paris") + "</relation_mention></relation>\n" +
    """<event ID="EV1" TYPE="Movement" SUBTYPE="Transport"><event_mention ID="EV1-1">""" +
    s"<extent>${charseq("John Smith traveled to Paris on Monday")}</extent><anchor>${charseq("traveled")}</anchor>" +
    argument("event_mention", "E1-0", "Artifact", "John Smith") + argument("event_mention", "E2-0", "Destination", "Paris") +
    "</event_mention></event>\n</document></source_file>\n"

  @Test def entitiesRelationsEventsAndCoref(): Unit = {
    val dir = TestFiles.folder("ace")
    TestFiles.write(dir, "NW_001.sgm", sgm)
    TestFiles.write(dir, "NW_001.apf.xml", apf)
    val Seq(a) = new ACEReader(dir.toString, ACEReader.ACE2005).toSeq

    assertEquals(Seq(("John Smith", "/NAM/PER/Individual", Some("E1")), ("Paris", "/NAM/GPE/Individual", Some("E2")),
      ("He", "/PRO/PER/Individual", Some("E1")), ("the mayor", "/NOM/PER/Individual", Some("E3")), ("there", "/PRO/GPE/Individual", Some("E2"))),
      a(GoldEntities).constituents.map(c => (c.tokenizedSurfaceString, c.label, ACEReader.mentionCorefId(c))))
    assertEquals(Set(("ARG0", "John Smith"), ("ARG1", "Paris")),
      a(GoldRelations).relations.map(r => (r.label, r.target.tokenizedSurfaceString)).toSet)
    // the event's root sits in the events view with its arguments
    assertEquals(Set(("Artifact", "John Smith"), ("Destination", "Paris")),
      a(GoldEvents).relations.map(r => (r.label, r.target.tokenizedSurfaceString)).toSet)
    assertTrue(a(GoldEvents).constituents.forall(_.viewName == GoldEvents))
    assertEquals("/Movement/Transport", a(GoldEvents).relations.head.source.label)

    val coref = a(GoldCoref).asInstanceOf[ClusterView]
    assertEquals(Set(Set("John Smith", "He"), Set("Paris", "there"), Set("the mayor")),
      coref.representatives.map(r => coref.clusterMembers(r).map(_.tokenizedSurfaceString).toSet).toSet)
  }
}
