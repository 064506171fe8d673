/*
 * Parses each .xml file of a frame directory into a Frameset at construction and indexes it under
 * the lemma of each of its predicates; lookups chain from lemma to frameset, to the matching
 * predicate, to rolesets filtered by alias and POS.
 */
package edu.melralia.cs.learnlab.wordstock.utilities.propbank

import java.io.File
import javax.xml.parsers.SAXParserFactory
import scala.xml.XML

class PropBank(frameDir:String){
  private val frameSets:collection.mutable.Map[String,Frameset] = collection.mutable.Map()
  private def loadXml(file:File):Frameset= {
     try {
        val f = SAXParserFactory.newInstance();
        f.setValidating(false);
        f.setNamespaceAware(false);
        // The parser neither loads an external DTD nor expands external entities.
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        f.setFeature("http://xml.org/sax/features/external-general-entities", false);
        f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        val p = f.newSAXParser();
        val pbElems = XML.withSAXParser(p).loadFile(file);
        Frameset.fromXml(pbElems);        
     } catch {
      // One failing file aborts construction; the message is the cause's message followed directly
      // by the file path.
      case e:Exception => throw new RuntimeException(e.getMessage()+file.getAbsolutePath())
    }
 }
  synchronized{
    if(frameSets.isEmpty){
      val d = new File(frameDir)
      if (d.exists && d.isDirectory) {
         // A missing directory leaves every lookup None; a lemma shared by two files keeps
         // whichever frameset was added later.
         this.frameSets ++= d.listFiles.filter(x=>x.isFile && x.getName.endsWith(".xml")).toList.map(loadXml).flatMap(frameset=>frameset.predicates.map(p=>(p.lemma,frameset)))
      }else {}
    }
  }
  def framesetByLemma(lemma:String):Option[Frameset]={
    frameSets.get(lemma)
  }
  def predicateByLemma(lemma:String):Option[Predicate]={
    this.framesetByLemma(lemma).flatMap(_.predicates.find(predicate=>(predicate.lemma==lemma)))
  }
  def possibleRolesets(lemma:String,pos:IndexedSeq[String]=IndexedSeq(PBPOS.VERB)):IndexedSeq[Roleset]= {
    val predicate = this.predicateByLemma(lemma)
    if(predicate.isEmpty){
      IndexedSeq()
    }else{ 
     // Rolesets with null aliases are skipped; an alias counts only if its text equals the lemma
     // and its POS is in the given list.
     predicate.get.rolesets.filter(r=>r.aliases != null && r.aliases.aliases.exists(alias=>alias.text==lemma &&
                                      pos.exists(p=>(p.equals(alias.pos))))).toIndexedSeq
    }  
  }
}

object PropBankUtils {
  val PCDATA = "#PCDATA"
}
