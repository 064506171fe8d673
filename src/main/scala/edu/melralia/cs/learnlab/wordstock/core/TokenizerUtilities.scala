package edu.melralia.cs.learnlab.wordstock.core

import edu.melralia.cs.learnlab.wordstock.ling.TextProcessors

private[core] object TokenizerUtilities {
  private val aliasedTokens = Map(
    "``" -> Seq("\"", "``"),
    "''" -> Seq("\"", "''"),
    "`" -> Seq("'", "`"),
    "(" -> Seq("(", "-LRB-"),
    ")" -> Seq(")", "-RRB-"),
    "[" -> Seq("[", "-LSB-"),
    "]" -> Seq("]", "-RSB-"),
    "{" -> Seq("{", "-LCB-"),
    "}" -> Seq("}", "-RCB-")
  )

  /** Given a raw text string and tokenized text sequence, produce a mapping from token index to
    * text spans (character start, character end). The raw text string cannot contain context that
    * doesn't appear in one of the tokens, and the tokenized text sequence cannot contain tokens
    * that do not appear in the raw text string.
    */
  def token2Character(
      rawText: String,
      tokenized: IndexedSeq[IndexedSeq[String]]): IndexedSeq[(Int, Int)] = {
    val tokens = tokenized.flatten
    var rawTextIndex = findNextNonSpace(rawText, 0)
    // Yields one span per token in flattened order, so sentence boundaries are not kept in the
    // result.
    for (token <- tokens) yield {
      val span = consumeToken(rawText, rawTextIndex, token)
      // Spans are half-open, so the next search starts at the end index and skips whitespace
      // between tokens.
      rawTextIndex = findNextNonSpace(rawText, span._2)
      span
    }
  }

  /** Consume a token and yield its corresponding span. Behavior of this method is a little
    * underspecified and would benefit from a set of test cases.
    */
  def consumeToken(rawText: String, rawTextIndex: Int, token: String): (Int, Int) = {
    // Converts PTB bracket names and non-breaking spaces so that aliases and raw text can be
    // matched.
    val canonicalToken = TextProcessors.convertFromPTBStyleBrackets(token).replaceAll("\\u00a0", " ")
    if (aliasedTokens.contains(canonicalToken)) {
      val possibleAliases = aliasedTokens(canonicalToken)
      // Aliases are tried in order and the first one present in the raw text wins.
      val form = possibleAliases.find(matchesRawText(rawText, rawTextIndex, _)) match {
        case Some(f) => f
        case None => fail(s"None of $possibleAliases matched", rawText, rawTextIndex)
      }
      // Uses the matched form's length, so a raw "-LRB-" spans 5 characters and a raw "(" spans 1.
      return (rawTextIndex, rawTextIndex + form.length)
    }
    if (matchesRawText(rawText, rawTextIndex, canonicalToken)) {
      // Checking for ellipsis character
      if (canonicalToken == "...") {
        // Must consume as many characters as possible.
        var ellipseLength = 0
        // A raw "...." gives a 4-character span, so no period is left over for the next token.
        while (rawTextIndex + ellipseLength < rawText.length &&
               rawText.charAt(rawTextIndex + ellipseLength) == '.') {
          ellipseLength += 1
        }
        return (rawTextIndex, rawTextIndex + ellipseLength)
      }
      return (rawTextIndex, rawTextIndex + canonicalToken.length)
    }
    // Often, the token ". " just won't appear.
    if (canonicalToken == ".") {
      // But we want to make sure there was SOME period before it
      val previousCharacter = findPreviousNonSpace(rawText, rawTextIndex-1)
      if (rawText.charAt(previousCharacter) == '.') {
        // Reuses the preceding period, so this span overlaps the previous token's span, e.g. "Dr."
        // followed by ".".
        return (previousCharacter, previousCharacter+1)
      }
    }
    fail(s"$canonicalToken did not match", rawText, rawTextIndex)
  }

  /** Finds the next non-space, starting at start (inclusive). */
  def findNextNonSpace(rawText: String, start: Int): Int = {
    var i = start
    while (i < rawText.length && rawText.charAt(i).isWhitespace) i = i + 1
    i
  }

  /** Finds the previous non-space, searching backwards from start (inclusive). */
  def findPreviousNonSpace(rawText: String, start: Int): Int = {
    var i = start
    while (i >= 0  && rawText.charAt(i).isWhitespace) i = i - 1
    i
  }

  /** Does the string toMatch appear at position rawTextIndex of rawText? */
  def matchesRawText(rawText: String, rawTextIndex: Int, toMatch: String): Boolean = {
    (rawTextIndex < rawText.length &&
     toMatch == rawText.substring(rawTextIndex, rawTextIndex + toMatch.length))
  }

  /**
   * Throws, so it can stand in any branch that needs a value; the message shows at most 20
   * characters of the raw text.
   */
  private def fail(reason: String, rawText: String, rawTextIndex: Int) = {
    throw new RuntimeException(s"Invalid tokenization! $reason the raw text " +
      rawText.substring(rawTextIndex, math.min(rawText.length, rawTextIndex+20)))
  }
}
