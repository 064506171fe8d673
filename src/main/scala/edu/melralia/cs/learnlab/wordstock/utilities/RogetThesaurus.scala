/*
 * Reads a resource file into a map from headword ids to sets of related word ids on the first
 * lookup, then answers lookups by turning ids back into strings through a shared lexicon.
 */
package edu.melralia.cs.learnlab.wordstock.utilities

import edu.melralia.cs.learnlab.utilities.IOUtils._
import edu.melralia.cs.learnlab.core.features.Lexicon

import gnu.trove.map.hash.TIntObjectHashMap
import gnu.trove.set.hash.TIntHashSet

/** A simplified roget thesaurus with no POS information*/
object RogetThesaurus {

  private var loaded : Boolean = false

  private val resourceFile = "/rogetThesaurus/index.txt"
  private val mapping = new TIntObjectHashMap[TIntHashSet]
  private val lexicon = new Lexicon()

  private def load() = {
    processManagedResource(resourceFile) { source =>
      var currentWord = -1
      var currentMapping : TIntHashSet = null 
      source.getLines.foreach { line => 
        // An unindented line starts a new headword, and each indented line after it is added to
        // that headword's set.
        if (line.charAt(0) != ' ') {
          currentWord = lexicon(line.trim.toLowerCase).get
          // A headword that appears more than once adds to the same set.
          if (!mapping.contains(currentWord)) 
            mapping.put(currentWord, new TIntHashSet)
          currentMapping = mapping.get(currentWord)
        }
        else {
          currentMapping.add(lexicon(line.trim).get)
        }
      }
    }
    loaded = true
  }

  def apply(string : String) : Option[Array[String]] = {
    if (!loaded) {
      // The flag is checked again under the lock so that only one caller runs load.
      synchronized {
        if (!loaded) load
      }
    }
    val set = mapping.get(lexicon(string.trim.toLowerCase).get)
    // Trove returns null for a key it doesn't hold, which becomes None here.
    if (set == null) None
    else Some(set.toArray.map(lexicon(_).get))
  }
}
