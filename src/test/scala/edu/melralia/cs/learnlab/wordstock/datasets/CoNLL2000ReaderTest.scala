package edu.melralia.cs.learnlab.wordstock.datasets

import edu.melralia.cs.learnlab.wordstock.core.ViewName._
import org.junit.Assert._
import org.junit.Test

class CoNLL2000ReaderTest {
  @Test def chunkingTrainThroughDatasets(): Unit = {
    val dir = TestFiles.folder("conll2000")
    // a blank line before the first sentence and two blank lines in a row make no empty sentence
    TestFiles.write(dir, "train.txt", "\nConfidence NN B-NP\nin IN B-PP\nthe DT B-NP\npound NN I-NP\nis VBZ B-VP\n" +
      "widely RB I-VP\nexpected VBN I-VP\n. . O\n\n\nChancellor NNP O\nof IN B-PP\nthe DT B-NP\nExchequer NNP I-NP\n. . O\n\n")
    System.setProperty("data.conll2000.location", dir.toString)
    val train = Datasets.CoNLL.conll2000ChunkingTrain
    assertEquals(Seq("CoNLL2000-train:0", "CoNLL2000-train:1"), train.map(_.id).toSeq)

    val a = train.head
    assertEquals("Confidence in the pound is widely expected .", a.rawText)
    assertEquals(Seq("NN", "IN", "DT", "NN", "VBZ", "RB", "VBN", "."), a(GoldPOS).constituents.map(_.label))
    assertEquals(Seq("NP" -> "Confidence", "PP" -> "in", "NP" -> "the pound", "VP" -> "is widely expected"),
      a(GoldChunks).constituents.map(c => c.label -> c.tokenizedSurfaceString))

    val short = train.filtered("short")(_.size < 8)
    assertEquals("CoNLL2000-train:short", short.name)
    assertEquals(Seq("CoNLL2000-train:1"), short.map(_.id).toSeq)
  }
}
