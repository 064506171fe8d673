/*
 * Defines the canonical named-entity type labels and maps label strings onto them. Membership
 * checks are case-sensitive, while both mapping methods compare lowercased text, so "Date" and
 * "DATE" give the same result. Any label the mappings don't recognise falls back to MISC.
 */
package edu.melralia.cs.learnlab.wordstock.ling

object NamedEntityUtils {
	val TIME = "TIME"
	val DURATION = "DURATION"
	val LOCATION = "LOCATION"
	val ORGANIZATION = "ORGANIZATION"
	val PERSON = "PERSON"
	val MONEY = "MONEY"
	val PERCENT = "PERCENT"
	val DATE = "DATE"
	val NUMBER = "NUMBER"
	val MISC = "MISC"
	val SET = "SET"
	val ORDINAL = "ORDINAL"

	val knownNETypes = Set(TIME, DURATION, ORGANIZATION, LOCATION, PERCENT, PERSON, MONEY, DATE, MISC, NUMBER, SET, ORDINAL)
	/**
	 * Exact-case membership test, so "person" gives false while "PERSON" gives true.
	 */
	def isNE(s: String): Boolean = knownNETypes contains s

	/**
	 * Returns the uppercase constant whose lowercased form equals the lowercased input, so
	 * "Person" becomes PERSON.
	 */
	def normalizeLabel(label: String): String = {
		val lowerCasedLabel = label.toLowerCase
		lowerCasedLabel match {
			case any if lowerCasedLabel.equals(TIME.toLowerCase) => TIME
			case any if lowerCasedLabel.equals(ORGANIZATION.toLowerCase) => ORGANIZATION
			case any if lowerCasedLabel.equals(LOCATION.toLowerCase) => LOCATION
			case any if lowerCasedLabel.equals(PERCENT.toLowerCase) => PERCENT
			case any if lowerCasedLabel.equals(PERSON.toLowerCase) => PERSON
			case any if lowerCasedLabel.equals(MISC.toLowerCase) => MISC
			case any if lowerCasedLabel.equals(MONEY.toLowerCase) => MONEY
			case any if lowerCasedLabel.equals(DATE.toLowerCase) => DATE
			case any if lowerCasedLabel.equals(NUMBER.toLowerCase) => NUMBER
			case any if lowerCasedLabel.equals(DURATION.toLowerCase) => DURATION
			case any if lowerCasedLabel.equals(SET.toLowerCase) => SET
			case any if lowerCasedLabel.equals(ORDINAL.toLowerCase) => ORDINAL
			// Unrecognised input, including an empty string, also becomes MISC, so the result
			// can't tell it apart from a genuine MISC label.
			case _ => MISC
		}
	}

	/**
	 * Merges the fine types into coarse groups. TIME, DATE, DURATION and SET become TEMPORAL, and
	 * PERCENT, MONEY, NUMBER and ORDINAL become NUMERICAL. For example, "money" gives NUMERICAL.
	 * PERSON, LOCATION, ORGANIZATION and MISC keep their own label.
	 */
	def coarseNELabel(label: String): String = {
		val lowerCasedLabel = label.toLowerCase
		lowerCasedLabel match {
			case any if lowerCasedLabel.equals(TIME.toLowerCase) => "TEMPORAL"
			case any if lowerCasedLabel.equals(ORGANIZATION.toLowerCase) => ORGANIZATION
			case any if lowerCasedLabel.equals(LOCATION.toLowerCase) => LOCATION
			case any if lowerCasedLabel.equals(PERCENT.toLowerCase) =>	"NUMERICAL"
			case any if lowerCasedLabel.equals(PERSON.toLowerCase) => PERSON
			case any if lowerCasedLabel.equals(MISC.toLowerCase) => MISC
			case any if lowerCasedLabel.equals(MONEY.toLowerCase) => "NUMERICAL"
			case any if lowerCasedLabel.equals(DATE.toLowerCase) => "TEMPORAL"
			case any if lowerCasedLabel.equals(NUMBER.toLowerCase) => "NUMERICAL"
			case any if lowerCasedLabel.equals(DURATION.toLowerCase) => "TEMPORAL"
			case any if lowerCasedLabel.equals(SET.toLowerCase) => "TEMPORAL"
			case any if lowerCasedLabel.equals(ORDINAL.toLowerCase) => "NUMERICAL"
			case _ => MISC
		}
	}
}
