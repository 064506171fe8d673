package edu.melralia.cs.learnlab.wordstock.datasets

import edu.melralia.cs.learnlab.wordstock.core.ViewName._
import org.junit.Assert._
import org.junit.Test

class RothYihEntitiesRelationsReaderTest {
  /** CoNLL04 lines: sentence, entity, token index, O, POS, words joined by '/', O, O, O; then relation lines. */
  private def sentence(n: Int, tokens: Seq[(String, String)], relations: String*) =
    tokens.zipWithIndex.map { case ((entity, words), i) => s"$n\t$entity\t$i\tO\tNN\t$words\tO\tO\tO\n" }.mkString +
      "\n" + relations.map(_ + "\n").mkString + "\n"

  @Test def sentencesThroughDatasets(): Unit = {
    val dir = TestFiles.folder("conll04")
    val file = TestFiles.write(dir, "conll04.corp",
      sentence(0, Seq("Peop" -> "John/Smith", "O" -> "lives", "O" -> "in", "Loc" -> "Paris", "O" -> "."), "0\t3\tLive_In") +
      sentence(1, Seq("Peop" -> "Ann", "O" -> "works", "O" -> "for", "Org" -> "Acme/Corp", "O" -> "in", "Loc" -> "Boston"),
        "0\t3\tWork_For", "3\t5\tOrgBased_In"))
    System.setProperty("data.roth-yih.corpus", file.toString)
    val Seq(first, second) = Datasets.InformationExtraction.rothYihData.toSeq
    assertEquals("John Smith lives in Paris .", first.rawText)

    // each sentence is its own annotation, its spans and heads counted from its first token
    assertEquals(Seq(("Ann", "/PERSON", 0), ("Acme Corp", "/ORGANIZATION", 3), ("Boston", "/LOCATION", 6)),
      second(GoldEntities).constituents.map(c => (c.tokenizedSurfaceString, c.label, c.head)))
    assertEquals(Set(("/Work_For", "Ann", "Acme Corp"), ("/OrgBased_In", "Acme Corp", "Boston")),
      second(GoldRelations).relations.map(r => (r.label, r.source.tokenizedSurfaceString, r.target.tokenizedSurfaceString)).toSet)
  }
}
