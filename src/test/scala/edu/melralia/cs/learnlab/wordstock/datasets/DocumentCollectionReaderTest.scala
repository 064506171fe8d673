package edu.melralia.cs.learnlab.wordstock.datasets

import edu.melralia.cs.learnlab.wordstock.annotators.StanfordAnnotator
import edu.melralia.cs.learnlab.wordstock.features.DocumentFeatures
import org.junit.Assert._
import org.junit.Test

class DocumentCollectionReaderTest {
  @Test def documentsLabelledByFolder(): Unit = {
    val root = TestFiles.folder("documents")
    TestFiles.write(root, "sports/d1.txt", "The team won the\ngame. Fans cheered.\n")
    TestFiles.write(root, "politics/p1.txt", "The senate passed the bill.\n")
    TestFiles.write(root, "README", "a plain file beside the label folders\n")

    val sports = new DocumentReader(root.resolve("sports").toString, StanfordAnnotator.sentences).toSeq
    assertEquals(Seq(Seq("The team won the game .", "Fans cheered .")), sports.map(_.sentences.map(_.tokenizedSurfaceString)))

    val labelled = new DocumentCollectionReader(root.toString, StanfordAnnotator.sentences).map { case (a, l) => l -> a.id }
    assertEquals(Set("sports" -> root.resolve("sports/d1.txt").toString, "politics" -> root.resolve("politics/p1.txt").toString),
      labelled.toSet)

    val bags = DocumentCollectionReader.bagOfWords(root.toString).map(_.swap).toMap
    assertEquals(Some(1.0), bags("politics").get("The"))
    assertEquals(Some(2.0), bags("sports").get("."))
    val lowercased = DocumentCollectionReader.withFeatures(root.toString)(DocumentFeatures.lowercasedBagOfWords).map(_.swap).toMap
    assertEquals(Some(2.0), lowercased("politics").get("the"))
  }
}
