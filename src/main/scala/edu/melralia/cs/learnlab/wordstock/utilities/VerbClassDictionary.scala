package edu.melralia.cs.learnlab.wordstock.utilities

import edu.melralia.cs.learnlab.utilities.IOUtils

/** Provides a dictionary for accessing verb classes, such as Levin verb classes. */
object VerbClassDictionary {

  /** Hash map from verb to a set of verb classes. */
  private val verb2verbClass = new scala.collection.mutable.HashMap[String, scala.collection.mutable.HashSet[String]]()

  /** Hash map from verb class to a set of verbs. */
  private val class2verb = new scala.collection.mutable.HashMap[String, scala.collection.mutable.HashSet[String]]()

  /** Resource file that provides a mapping from verbs to verb classes. */
  val resourceFile = "/levinClasses.txt"

  // Initialize the two hash maps using the lexicon in /levinClasses.txt.
  IOUtils.processManagedResource(resourceFile)(src => {
    var verbClass = ""
    // zipWithIndex counts from 0, so indexes 0, 2, 4… hold class ids and each following odd index
    // holds that class's verbs.
    for ((line, index) <- src.getLines().zipWithIndex) {
      // The odd lines contain verb class id's.
      // The even lines contain verbs that belongs to the immediately preceding verb class.
      if (index % 2 == 0) {
        // Trimmed so the trimmed lookup in verbsInClass matches.
        verbClass = line.trim()
        if (!class2verb.contains(verbClass)) {
          class2verb(verbClass) = new scala.collection.mutable.HashSet[String]()
        }
      }
      else {
        // There might be empty lines in the lexicon file. Ignore them.
        if (verbClass.length > 0) {
          val lemmas = line.split("\\s+")
          for (lemma <- lemmas) {
            if(!verb2verbClass.contains(lemma)) {
              verb2verbClass(lemma) = new scala.collection.mutable.HashSet[String]()
            }
            // A verb listed under several classes collects all of them; repeats collapse in the
            // set.
            verb2verbClass(lemma) += verbClass
          }
          class2verb(verbClass) ++= lemmas
        }
      }
    }
  })

  /** Return the set of classe(s) to which a verb belongs. */
  def classes(lemma: String): Set[String] = {
    // An unknown verb gives an empty set, never null.
    verb2verbClass.get(lemma.trim()).map(_.toSet).getOrElse(Set[String]())
  }

  /** Return a list of strings representing all the verb classes. */
  def allClasses: List[String] = {
    // HashMap keys, so the order is unspecified.
    class2verb.keys.toList
  }

  /** Return the set of verbs in a verb class. */
  def verbsInClass(classId: String): Set[_ <: String] = {
    class2verb.get(classId.trim()).map(_.toSet).getOrElse(Set[String]())
  }
}
