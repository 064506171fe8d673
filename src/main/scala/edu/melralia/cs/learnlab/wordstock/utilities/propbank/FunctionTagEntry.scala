// XML codes not formatted for wordstock yet
package edu.melralia.cs.learnlab.wordstock.utilities.propbank

// <!ENTITY % functiontag "(ADJ|ADV|CAU|COM|DIR|DIS|DSP|EXT|GOL|LOC|LVB|MNR|
//MOD|NEG|PAG|PNC|PPT|PRD|PRP|RCL|REC|SLC|TMP|VSP|)">
//<!ATTLIST arg function %functiontag #REQUIRED>
case class FunctionTagEntry( val tag: String, val descr: String )
/**
 * Holds one shared instance per function tag, each pairing the short tag code with a readable
 * description; because FunctionTagEntry is a case class, two entries are equal only when both tag
 * and descr match.
 */
object FunctionTagEntry {
    val EXT = new FunctionTagEntry("EXT", "extent")
    val LOC = new FunctionTagEntry("LOC", "location")
    val DIR = new FunctionTagEntry("DIR", "direction")
    val NEG = new FunctionTagEntry("NEG", "negation")
    val MOD = new FunctionTagEntry("MOD", "general modification")
    val ADV = new FunctionTagEntry("ADV", "adverbial modification")
    val MNR = new FunctionTagEntry("MNR", "manner")
    val PRD = new FunctionTagEntry("PRD", "secondary predication")
    val REC = new FunctionTagEntry("REC", "recipricol (eg herself, etc")
    val TMP = new FunctionTagEntry("TMP", "temporal")
    val PRP = new FunctionTagEntry("PRP", "purpose")
    val PNC = new FunctionTagEntry("PNC", "purpose no cause ( no longer used)")
    val CAU = new FunctionTagEntry("CAU", "cause")
    val ADJ = new FunctionTagEntry("ADJ", "adjective (nouns only)")
    val COM = new FunctionTagEntry("COM", "comitative")
    val DIS = new FunctionTagEntry("DIS", "discourse")
    val DSP = new FunctionTagEntry("DSP", "direct speech")
    val GOL = new FunctionTagEntry("GOL", "goal")
    val PAG = new FunctionTagEntry("PAG", "prototypical agent (function tag for arg1")
    val PPT = new FunctionTagEntry("PPT", "prototypical patient (function tag for arg1")
    val RCL = new FunctionTagEntry("RCL", "relative clause (no longer used)")
    val SLC = new FunctionTagEntry("SLC", "selectional constraint link")
    val VSP = new FunctionTagEntry("VSP", "verb specific (function tag for numbered arguements")
    val LVB = new FunctionTagEntry("LVB", "light verb ( for nouns only)")
    /**
     * Kept apart from the named tags: valueSet leaves it out, so it stands for an argument without
     * a function tag rather than counting as one.
     */
    val empty = new FunctionTagEntry("", "empty")

    /**
     * Collects all 24 named entries. Set membership uses case-class equality, so an entry built
     * from a parsed tag string is found only when its descr is the same text too; for example,
     * FunctionTagEntry("LOC", "place") is not contained.
     */
    val valueSet = Set( EXT, LOC, DIR, NEG, MOD, ADV, MNR, PRD, REC, TMP, PRP, PNC, CAU, ADJ, COM, DIS, DSP, GOL, PAG, PPT, RCL, SLC, VSP, LVB )
}
