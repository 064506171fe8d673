package edu.melralia.cs.learnlab.wordstock.ling

import edu.melralia.cs.learnlab.wordstock.TestText
import edu.melralia.cs.learnlab.wordstock.core._
import org.junit.Assert._
import org.junit.Test

class LinguisticHelpersTest {
  @Test def viewNamesAreLookedUpByFieldName(): Unit = {
    assertEquals(ViewName(Views.FullParse, StandardAnnotators.BLLIPGigaword), ViewName.lookup("BLLIPGigawordFullParse"))
    assertEquals(ViewName.StanfordSentences, ViewName.lookup("StanfordSentences"))
  }

  @Test def posTagSets(): Unit = {
    import POSUtils._
    assertTrue(PTBEnglish.isNoun("NNS") && PTBEnglish.isPreposition("TO") && !PTBEnglish.isVerb("NN"))
    assertEquals(Seq("DET", "PROPN", "AUX", "X"), Seq("PRP$", "NNP", "MD", "nn").map(PTBEnglish.coarsePOS))
    assertTrue(Universal.isNoun("PROPN") && !Universal.isVerb("AUX"))
    assertTrue(TwitterPOSTagset.isNoun("^") && TwitterPOSTagset.isNumber("$") && !PTBEnglish.isNumber("$"))
    assertTrue(Set(PTBEnglish.comma, PTBEnglish.dash).subsetOf(PTBEnglish.punctuations))
  }

  @Test def namedEntityLabels(): Unit = {
    import NamedEntityUtils._
    assertEquals(Seq(PERSON, MISC), Seq("Person", "GPE").map(normalizeLabel))
    assertEquals(Seq("TEMPORAL", "NUMERICAL", LOCATION), Seq("date", "MONEY", "location").map(coarseNELabel))
  }

  @Test def parseTreeHelpers(): Unit = {
    assertEquals(Seq("NP", "WHNP", "-NONE-"), Seq("NP-SBJ-1", "WHNP-1", "-NONE-").map(ParseTreeUtils.stripFunctionTags))
    val a = TestText.annotated()
    // "saw the dog" is the VP under the first S
    assertEquals(Some("S" -> Vector("NP", "VP", ".")),
      ParseTreeUtils.subCategorization(a.makeDummyConstituent(1, 4), ViewName.GoldFullParse))
    assertEquals(None, ParseTreeUtils.subCategorization(a.makeDummyConstituent(0, 5), ViewName.GoldFullParse))
  }

  @Test def ptbBrackets(): Unit = {
    assertEquals("-LRB-a -LSB-b-RSB--RRB-", TextProcessors.convertToPTBStyleBrackets("(a [b])"))
    assertEquals("{x}", TextProcessors.convertFromPTBStyleBrackets("-LCB-x-RCB-"))
  }
}
