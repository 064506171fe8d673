package edu.melralia.cs.learnlab.wordstock.core

/** A ScoredConstituent has a score.
  */
class ScoredConstituent(annotation: Annotation,
                        span: Span,
                        viewName: ViewName,
                        constituentLabel: String,
                        val score: Double = 0.0)
  extends Constituent(annotation, span, viewName, constituentLabel) { }
