/*
 * Half-open integer interval with a length and tests for containment, order and overlap;
 * construction rejects empty or reversed spans.
 */
package edu.melralia.cs.learnlab.wordstock
package core

/**
 * Represents an interval [start,end)
 */
case class Span(start:Int, end:Int) 
{
  if (end <= start)  
    throw new Exception("Span end <= start! start=%d, end=%d".format(start, end))

  val length = end - start

  @inline def contains(position:Int) = start <= position && end > position
  
  @inline def contains(span:Span) = start <= span.start && end >= span.end
  
  @inline def isBefore(span:Span) = end <= span.start

  @inline def isAfter(span:Span) = span isBefore this
  
  /**
   * Spans that only touch do not overlap: 2-5 and 5-7 fail because 2-5 ends at or before 5.
   */
  @inline def overlaps(span:Span) = !(this isBefore span) && !(this isAfter span)

  override def toString = start + "-" + end

  def range = start until end
}
