package edu.melralia.cs.learnlab.wordstock.datasets

import java.nio.file.Files

import edu.melralia.cs.learnlab.wordstock.annotators.Annotator
import edu.melralia.cs.learnlab.wordstock.core.ViewName._
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream
import org.junit.Assert._
import org.junit.Test

class GigawordReaderTest {
  @Test def sourcesThroughDatasetsThenPreprocessed(): Unit = {
    val dir = TestFiles.folder("gigaword")
    for ((file, text) <- Seq("apw199501.bz2" -> "Shares closed higher on Monday .\nThe company said profits rose .\n",
                             "xie199501.bz2" -> "Officials met in Beijing on Tuesday .\n")) {
      val out = new BZip2CompressorOutputStream(Files.newOutputStream(dir.resolve(file)))
      out.write(text.getBytes("UTF-8")); out.close()
    }
    TestFiles.write(dir, "notes.txt", "not a corpus file\n")
    System.setProperty("data.gigaword.location", dir.toString)
    import Datasets.Gigaword._
    assertEquals(Set("apw199501.bz2:0", "apw199501.bz2:1", "xie199501.bz2:0"), all.map(_.id).toSet)
    assertTrue(nyt.isEmpty)
    val xinhua = xie.toSeq
    assertEquals(Seq(Seq("Officials", "met", "in", "Beijing", "on", "Tuesday", ".")), xinhua.map(_.tokens))

    // the preprocessor adds the view to every annotation and caches it, so the next pass reads it back
    xinhua.foreach(Annotator.invalidateCache)
    new DatasetPreprocessor().preprocess(xie, StanfordPOS)
    assertEquals(Seq("NNS", "VBD", "IN", "NNP", "IN", "NNP", "."), xie.head(StanfordPOS).constituents.map(_.label))
  }
}
