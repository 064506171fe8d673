// XML codes not formatted for wordstock yet
package edu.melralia.cs.learnlab.wordstock.utilities.propbank

import scala.collection.mutable.ListBuffer
import scala.xml.Node
import PropBankUtils._

//<!--Make an interword link-->
//<!ELEMENT link (lid, wid, wid)>
//<!ATTLIST link coref CDATA #IMPLIED><!--link id-->

	//<!ELEMENT lid (wid, wid?)+>
	//<!--link word id-->
    //
//<!ELEMENT wid (#PCDATA)> <!--word id -->
//<!ATTLIST wid relation CDATA #IMPLIED>



/* Defines the possible functions of a given argument (function tag entry)
*
* EXT - extent, the numbers involved in changes 
* in a value "From $3 MILLION TO $27 MILLION" - the numbers are the extents, 
* from and to simply introduce them
*
* LOC - location - where something happens Mary lives in Boston
* DIR - direction - where something begins and ends 
* John ran to the store from his house 
* store is arg1, house is argm-dir ( the starting point )
*
* NEG - negation marker 
* He does not want children John does not want children, not is arg-NEG
* 
* MOD - modal verb The President will not commute the sentence, will = argm mod
*  
* ADV adverbials - when argm does not fit into any of the defined areas, 
* ie don't know what else to call it, but it still answers a question 
* Dunkin's does not have a drive through
* Could be "John would always eat the cheese"
* and "always" would be the adverbial
* 
* MNR - manner - how something is done, answers how? 
* They did not buy it for its location
* Adverbials and manners can be hard to distiguish
* Drive to work - drive is REL arg1 is work
* He never did this before - MNR
* They laughed like hyenas - manner
* He made love to her
* 
* PRD secondary predication - happens sometimes with certain arg1 verbs
* John said that Karen told her to shut up ; John is arg0 said
* arg1 is that Karen told hert... and PRD is her shut up
* 
* REC reciprical - himself, themselves
* TMP - temporal where temporal info is given
* John will be back on Tuesday, only his arg1 is back
* on tuesday is temporal
*  
* PRP - purpose why something was/is done - in order to ...
* - they built the castle to protect the village
* PNC purpose with no cause - disallowed now?  for why
* CAU cause - because or as a result of
* JFK was killed because he only cared about the middle class
* He only cared about the middle class is cause
* 
* ADJ adjective - try NOM unless NOM not permitted, like for JJ*
* When ARGM-ADJ they used ARG0-ext - so use extent instead 
* they go from surviving to thriving

*otherwise describe word through ARG1 or other ARGs and put ADJ anyway

* COM comitative - who was involved in something: the men left with their guns
* ArgM-Com with their Guns
*
* DIS discourse - therefore, in addition, in other words, by the way, 
* in contrast, in this case
* John was hungry (DIS: therefore) he ate a bunch of food
* (DIS: in addition) he drank some water 
*
* DSP direct speech - allison remarked, "i always wear my retainer"
* arg1 remarked, dsp""" "
* 
* GOL goal - where something is going toward or heading to
* Plan A will spur exports toward Europe
* towards europe is goal with spur as rel, export arg1
* 
* PAG prototypical agent -  "the butcher" chopped up a gazelle
* gazelle arg1, butcher = pag and arg0
* 
* PPT prototypical patient - "the butcher chopped up a gazelle"
* a gazelle gets chopped up, so arg1 is actor, arg1 is direct obj, PPT
* 
* RCL relative clause -  
* They complained to the meter maid, whom they previously had scoffed at.
* RCL = whom
*
* SLC selectional constraint link	
* Someone messed with his new wardrobe 	
* with gets ARG0, his gets ARGM-SLC
*
* VSP verb specific - numbered arguments greater than five are generally VSP
* Lexical items given may have General Verb Roles
* A0 proto-agent
* A1 proto-patient
* A2 indirect object, benefactive, or instrument, attribute, or end-state
* A3 start point, benefactive, instrument, or attribute
* A4 end point
*
* LVB light verb, for nouns only
* He took a bath, bath is arg1, took is light verb
*/

class Frameset {	
	/**
	 * Both buffers are filled only by fromXml and stay empty for a frameset element with no note
	 * or predicate children.
	 */
	val notes: ListBuffer[Note] = ListBuffer()
	val predicates: ListBuffer[Predicate] = ListBuffer()
}
/**
 * Attributes of the frameset element itself are not read; only its child elements are used.
 */
object Frameset {
	val tagName = "frameset"
	/**
	 * Each child goes to a buffer by an exact, case-sensitive match against Note.tagName or
	 * Predicate.tagName. Notes and predicates each keep document order within their own buffer,
	 * but how they were interleaved is lost.
	 */
	def fromXml( node: Node ): Frameset = {
		val frameset = new Frameset()
		// Children labelled PCDATA are dropped first, so they never reach the throwing default
		// case below.
		node.child.filterNot( _.label.equals(PCDATA) ).foreach( _ match {
			case xml if Note.tagName == xml.label => frameset.notes += Note.fromXml( xml )
			case xml if Predicate.tagName == xml.label => frameset.predicates += Predicate.fromXml( xml )
			// Any other child element aborts the whole parse with a NoSuchElementException
			// carrying its label, and no partial frameset is returned.
			case xml => throw new NoSuchElementException( xml.label )
		})
		return frameset
	}
}
