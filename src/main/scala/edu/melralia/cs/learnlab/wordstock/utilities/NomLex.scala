/*
 * Loads a nominalization dictionary from a bundled resource once, when the object is first
 * initialized, and answers lookups on it. Parsing turns each entry into ids from a shared lexicon,
 * appends it to a list, and indexes it by its spelling id. Public lookups lowercase the token,
 * find its id, and go through entryProperty, mapping stored ids back to strings.
 */
package edu.melralia.cs.learnlab.wordstock.utilities

import scala.collection.mutable.ListBuffer
import gnu.trove.map.hash.TIntIntHashMap;
import edu.melralia.cs.learnlab.core.features.Lexicon
import edu.melralia.cs.learnlab.utilities.IOUtils
import edu.melralia.cs.learnlab.logging.HasLogging

object NomLex extends HasLogging {

  private case class NomLexEntry(orthography: Int,
                                 verb: Int,
                                 plural: Option[Int],
                                 nomType: Int)
  
  private val lexicon = new Lexicon(Seq(): _*)
  private val entries = ListBuffer.empty[NomLexEntry]
  private val orthToEntry = new TIntIntHashMap()
  private val verbToEntry = new TIntIntHashMap()
  
  private def load(): Unit = {


    IOUtils.processManagedResource("/NOMLEX-2001.reg") { src =>

      // Fields of the entry being parsed; -1 marks an absent id until a later line fills it in.
      var nom: Int = -1
      var plural: Option[Int] = None
      var verb: Int = -1
      var nomType: Int = -1

      // store the entry read so far, if any
      def store(): Unit = {
	      // If a spelling repeats, the first entry is kept and later ones are dropped.
	      if (nom != -1 && !orthToEntry.containsKey(nom)) {
		  
		  val entry = NomLexEntry(nom, verb, plural, nomType)
		  val id = entries.size
		  entries += entry
		  orthToEntry.put(nom, id)
		  
		  if (verb >= 0 && !verbToEntry.contains(verb)) {
		      verbToEntry.put(verb, id)
		  }
	      }
      }

      for (line <- src.getLines) {
	  
	  val trim = line.trim
	  
	  // start of an entry
	  if (line.startsWith("(")) {
	      
	      // Saves the previous entry before its fields are reset for the new one.
	      store()
	      plural = None; verb = -1; nomType = -1
	      
	      // For a line ending in "abandonment" with quotes, the quotes are removed, giving
	      // abandonment.
	      val l = line.split("\\s+").last.replaceAll("\"", "").trim
	      nom = lexicon(l).get
	  }
	  // plural form
	  else if (trim.startsWith(":PLURAL")) {
	      
	      val l = trim.split("\\s+").last.trim
	      // The marker *NONE* means the entry has no plural.
	      plural = if (l == "*NONE*") None else lexicon(l)
	  }
	  // verb
	  else if (trim.startsWith(":VERB ")) {
	      
	      val l = trim.split("\\s+").last.replaceAll("\"", "").trim
	      verb = lexicon(l).get
	  }
	  // nom-type
	  else if (trim.startsWith(":NOM-TYPE")) {
	      
	      // Parentheses are stripped, so a value like (VERB-NOM)) becomes VERB-NOM.
	      val l = trim.split("\\s+").last.trim.replaceAll("[\\(\\)]", "")
	      nomType = lexicon(l).get
	  }
      }
      // the last entry has no next one to store it
      store()
    }

      lexicon.lockLexicon()
  }

  def isKnownNominalization(token: String): Boolean = {
    
    lexicon(token.toLowerCase) match {
      case None => false
      case Some(id) => orthToEntry.containsKey(id)
    }
  }

  /**
   * Yields None when the lowercased token has no lexicon id or is not an indexed spelling;
   * otherwise hands its entry to f.
   */
  private def entryProperty(token: String)(f: (NomLexEntry => Option[String])): Option[String] = {
    
    lexicon(token.toLowerCase) match {
      case None => None
      case Some(orthId) => 
	if (orthToEntry.containsKey(orthId)) {
	  val entry = entries(orthToEntry.get(orthId))

	  f(entry)
	} else {
	  None
	}
    }
  }

  def verbForm(token: String): Option[String] = {
    
    entryProperty(token) { entry => 
      if (entry.verb < 0) None else lexicon(entry.verb)
    }
  }

  def nomType(token: String): Option[String] = {
    
    entryProperty(token) { entry => 
      if (entry.nomType < 0) None else lexicon(entry.nomType)
    }
  }
  
  // Runs load once, during object initialization, under the object's monitor.
  this.synchronized {
    load()
  }
}
