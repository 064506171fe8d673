/*
 * Holds fixed, all lower-case sets of number words, weekday names and month names. A lookup with
 * contains is case-sensitive, so a word must be lower-cased before it is checked.
 */
package edu.melralia.cs.learnlab.wordstock.utilities

/** Small closed word lists, all lower case. */
object WordLists {
  /**
   * Covers the cardinals up to twenty, the tens, the scale words and "dozen", but no ordinals.
   */
  val numbers: Set[String] = Set(
    "zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten",
    "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen",
    "nineteen", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety",
    "hundred", "thousand", "million", "billion", "trillion", "dozen")

  val daysOfWeek: Set[String] = Set(
    "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday")

  val months: Set[String] = Set(
    "january", "february", "march", "april", "may", "june", "july", "august", "september",
    "october", "november", "december")
}
