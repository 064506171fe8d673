package edu.melralia.cs.learnlab.wordstock.datasets

import java.io.StringReader

import edu.melralia.cs.learnlab.wordstock.core.ViewName._
import org.junit.Assert._
import org.junit.Test

class PennTreeBankReaderTest {
  import PennTreeBankReader._

  private val named = "( (S (NP-SBJ-1 (NNP Mary) (NNP Lane) ) (, ,) (VP (VBD was) (VP (VBN named) " +
    "(S (NP-SBJ (-NONE- *-1) ) (NP-PRD (DT a) (NN director) )))) (. .) ))\n"
  private val said = "( (S (`` ``) (NP-SBJ (PRP It) ) (VP (VBZ works) ) (, ,) ('' '') (NP-SBJ (PRP she) ) " +
    "(VP (VBD said) ) (. .) ))\n"
  private def sentence(word: String) = s"( (S (NP-SBJ (NNS $word) ) (VP (VBD rose) ) (. .) ))\n"

  @Test def sectionsThroughDatasets(): Unit = {
    // the ids come from the file names, not from a folder name with a dot
    val root = TestFiles.folder("ptb").resolve("ldc.treebank-3")
    TestFiles.write(root, "parsed/mrg/wsj/02/wsj_0201.mrg", named + said)
    TestFiles.write(root, "parsed/mrg/wsj/23/wsj_2301.mrg", sentence("Shares"))
    TestFiles.write(root, "parsed/mrg/wsj/24/wsj_2401.mrg", sentence("Prices"))
    TestFiles.write(root, "parsed/mrg/brown/cf/cf01.mrg", sentence("Sales"))
    System.setProperty("data.ptb3.location", root.toString)
    import Datasets.PennTreebank._
    assertEquals(Seq("wsj_0201:0", "wsj_0201:1"), wsjTrain.map(_.id).toSeq)
    assertEquals(Seq("Shares rose ."), wsjTest.map(_.rawText).toSeq)
    assertEquals(Seq("Prices rose ."), wsjDev.map(_.rawText).toSeq)
    assertEquals(Seq("cf01:0"), brown.map(_.id).toSeq)

    // the empty element is gone and function tags are cut from the phrase labels
    val a = wsjTrain.head
    assertEquals("Mary Lane , was named a director .", a.rawText)
    assertEquals(Seq("NNP", "NNP", ",", "VBD", "VBN", "DT", "NN", "."), a(GoldPOS).constituents.map(_.label))
    val phrases = a(GoldFullParse).constituents.map(c => c.label -> c.tokenizedSurfaceString).toSet
    assertTrue(Set("ROOT" -> a.rawText, "NP" -> "Mary Lane", "S" -> "a director", "VP" -> "named a director") subsetOf phrases)
  }

  @Test def punctuationPrunedAndLexicon(): Unit = {
    val trees = new PennTreebankTreeIterator(new StringReader(named + said)).map(preProcess).toList
    assertEquals("(ROOT (S (NP (PRP It)) (VP (VBZ works)) (NP (PRP she)) (VP (VBD said))))",
      prunePunctuation(trees(1)).toString)
    // words seen at least twice, after the unknown word
    val lexicon = makeLexicon(trees :+ trees(0), 2, "*UNK*")
    assertEquals(Some(0), lexicon("*UNK*"))
    assertEquals(Set("*UNK*", "Mary", "Lane", ",", "was", "named", "a", "director", "."), lexicon.strings.toSet)
  }
}
