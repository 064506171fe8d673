/*
 * Tests the lexical lookups: WordNet senses and pointer paths, the verb-class, thesaurus and
 * nominalisation dictionaries, word vectors read from a temporary file, PropBank rolesets,
 * paraphrase lookups, WS4J relatedness scores and knowledge-graph search over HTTP. Tests that set
 * a system property clear it in a finally block, so later tests see the default settings.
 */
package edu.melralia.cs.learnlab.wordstock.utilities

import java.nio.file.Files

import edu.melralia.cs.learnlab.wordstock.core.Annotation
import edu.melralia.cs.learnlab.wordstock.utilities.WordNet._
import edu.mit.jwi.item.Pointer
import edu.melralia.cs.learnlab.wordstock.utilities.propbank.PropBank
import org.junit.Assert._
import org.junit.Test

/** The lexical lookups, against the stand-ins under stubs/ (after stubs/wordnet/setup.sh and stubs/ppdb/setup.sh). */
class LexicalResourcesTest {

  /**
   * indexWord turns the tag "VBD" into the verb lemma "run", while "DT" gives None.
   */
  @Test def wordNetSensesAndPointers(): Unit = {
    val dog = WordNet.allSynsets("dog", "NN")
    assertEquals(7, dog.size)
    assertTrue(dog.head.words.contains("domestic_dog"))
    assertTrue(dog.head.hypernym.exists(_.words.contains("canine")))
    assertEquals(Some("run"), WordNet.indexWord("run", "VBD").map(_.getLemma))
    assertEquals(None, WordNet.indexWord("dog", "DT"))
    val cat = WordNet.allSynsets("cat", "NN").head
    // dog -> domestic animal -> domestic cat -> cat
    val paths = dog.head.pathsTo(cat, 5)
    // The first path has three pointers, one per arrow in the route above; pathsTo takes 5 as its
    // second argument.
    assertEquals(3, paths.head.size)
    assertTrue(paths.contains(List(Pointer.HYPERNYM, Pointer.HYPONYM, Pointer.HYPERNYM)))
  }

  @Test def dictionaries(): Unit = {
    // "pass" is in two verb classes; an unknown word gives an empty set, not None.
    assertEquals(Set("13.1", "11.1"), VerbClassDictionary.classes("pass"))
    assertEquals(Set(), VerbClassDictionary.classes("glorp"))
    // " Happy " still finds an entry, so the thesaurus lookup ignores case and surrounding spaces.
    // An unknown word gives None.
    assertTrue(RogetThesaurus(" Happy ").get.contains("glad"))
    assertEquals(None, RogetThesaurus("glorp"))
    // the file's last entry counts too
    assertEquals(Some("promote"), NomLex.verbForm("Promotion"))
    assertEquals(Some("SUBJECT"), NomLex.nomType("employer"))
    assertEquals(None, NomLex.verbForm("glorp"))
    // an entry keeps nothing of the one before it
    assertEquals((None, None), (NomLex.verbForm("happiness"), NomLex.nomType("happiness")))
  }

  /**
   * Each line holds a word followed by its space-separated components.
   */
  @Test def wordVectorsFromAFile(): Unit = {
    val file = Files.createTempFile("vectors", ".txt")
    Files.write(file, java.util.Arrays.asList("king 1 1 0", "queen 1 0 1", "man 0 1 0", "woman 0 0 1", "prince 1 1 0.2"))
    val vectors = WordVectors(file.toString)
    // prince (1,1,0.2) is almost parallel to king (1,1,0), so it comes out nearest.
    assertEquals("prince", vectors.nearest("king")._1)
    // king − man + woman = (1,1,0) − (0,1,0) + (0,0,1) = (1,0,1), which is exactly queen's vector,
    // so queen comes back paired with 0.0. "King" is matched despite its capital.
    assertEquals(("queen", 0.0), vectors.analogy("man", "King", "woman"))
  }

  /**
   * possibleRolesets picks rolesets by their aliases, and the optional sequence limits which alias
   * parts of speech count. A lemma with no frame gives an empty IndexedSeq.
   */
  @Test def propBankRolesets(): Unit = {
    val propBank = new PropBank("stubs/propbank/frames")
    // give.08 has no aliases, so it is no candidate
    assertEquals(Seq("give.01"), propBank.possibleRolesets("give").map(_.id))
    // run.03's noun alias is "runoff", not "run"
    assertEquals(Seq("run.02"), propBank.possibleRolesets("run", IndexedSeq("n")).map(_.id))
    val example = propBank.predicateByLemma("give").get.rolesets.head.examples.head
    assertEquals("The executives gave the chefs a standing ovation.", example.text.text)
    assertEquals(IndexedSeq(), propBank.possibleRolesets("glorp"))
  }

  /**
   * Both constructions use the same cacheLocation. The second one runs after the URL property is
   * cleared and must succeed. isParaphrase needs the bracketed tag to match and holds in both
   * directions. isParaphraseUnlabeled ignores the tag.
   */
  @Test def paraphrases(): Unit = {
    import PennParaphraseDatabase._
    val dir = Files.createTempDirectory("ppdb").toString
    // a first population that fails is done again on the next use
    System.setProperty("ppdb.v1.url", "file:stubs/nonesuch")
    try { new PennParaphraseDatabase(Sizes.S, ParaphraseTypes.LexicalParaphrase, cacheLocation = dir); fail() }
    catch { case _: java.io.FileNotFoundException => } finally System.clearProperty("ppdb.v1.url")
    val ppdb = new PennParaphraseDatabase(Sizes.S, ParaphraseTypes.LexicalParaphrase, cacheLocation = dir)
    assertTrue(ppdb.isParaphrase("[NN]", "car", "automobile"))
    assertTrue(ppdb.isParaphrase("[NN]", "automobile", "car"))
    assertFalse(ppdb.isParaphrase("[JJ]", "car", "automobile"))
    assertTrue(ppdb.isParaphraseUnlabeled("glad", "happy"))
    assertFalse(ppdb.isParaphraseUnlabeled("car", "happy"))
  }

  @Test def relatedness(): Unit = {
    // One sentence of three tokens; makeDummyConstituent(i, i + 1) gives one-token constituents
    // for dog, cat and car.
    val ann = Annotation("ws4j", "dog cat car", Vector(Vector("dog", "cat", "car")), "test")
    val Seq(dog, cat, car) = (0 until 3).map(i => ann.makeDummyConstituent(i, i + 1))
    val dogCat = WS4J(dog, cat)
    assertEquals(Set("Hirst", "Leacock", "Lesk", "Wu", "Resnik", "Jiang", "Lin", "Path"), dogCat.keySet)
    // The route has five nodes, and WS4J's Path measure is the inverse of the node count: 1/5 =
    // 0.2.
    assertEquals(0.2, dogCat("Path"), 1e-9) // dog - canine - carnivore - feline - cat
    val dogCar = WS4J(dog, car)
    // Every measure rates dog–cat at least as high as dog–car; Path rates it strictly higher.
    assertTrue(dogCat.keys.forall(k => dogCat(k) >= dogCar(k)))
    assertTrue(dogCat("Path") > dogCar("Path"))
  }

  @Test def knowledgeGraphSearch(): Unit = {
    assertEquals("Thing", SchemaOrgTypes.topNode.name)
    assertEquals(Seq("Corporation", "EducationalOrganization"), SchemaOrgTypes.knownTypes("Organization").children.map(_.name))
    // Port 0 lets the server pick a free port, and the client reaches it through the
    // knowledgegraph.url property. Both are undone in the finally block.
    val server = kgsearch.SearchServer.start("stubs/knowledgegraph/entities.json", 0)
    try {
      System.setProperty("knowledgegraph.url", s"http://localhost:${server.getAddress.getPort}/v1/entities:search")
      val kg = GoogleKnowledgeGraph("a key")
      assertEquals(Seq("kg:/m/05qtj", "kg:/m/016lsy", "kg:/m/0ck3mr"), kg("Paris").get.map(_.id))
      val people = kg("paris", Set("Person")).get
      assertEquals(Seq(Some("Paris Hilton")), people.map(_.name))
      assertEquals(Some("https://en.wikipedia.org/wiki/Paris_Hilton"), people.head.wiki)
      // A type that matches nothing gives None, not an empty sequence. So does an empty API key,
      // which the server refuses.
      assertEquals(None, kg("Paris", Set("Nonesuch")))
      // a score without a fractional part
      assertEquals(Seq(988.0), kg("Stanford University").get.map(_.score))
      assertEquals(None, GoogleKnowledgeGraph("")("Paris"))
    } finally {
      System.clearProperty("knowledgegraph.url")
      server.stop(0)
    }
  }
}
