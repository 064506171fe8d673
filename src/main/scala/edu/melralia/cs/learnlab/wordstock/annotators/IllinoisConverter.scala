/*
 * Bridges this project's annotations and the Illinois edison library so its gazetteer tagger can
 * run. gazetteers builds an edison TextAnnotation from the tokenized sentence strings and asks the
 * shared gazetteer generator for a view. It then converts that view's constituents back into a
 * SpanLabelView of span and label pairs. Object initialization also switches off the generator's
 * logger.
 */
package edu.melralia.cs.learnlab.wordstock.annotators

import scala.collection.JavaConversions._

import edu.illinois.cs.cogcomp.edison.annotators.GazetteerViewGenerator
import edu.illinois.cs.cogcomp.edison.sentences.{
  Constituent => EConstituent,
  TextAnnotation => ETextAnnotation,
  SpanLabelView => ESpanLabelView
}
import edu.melralia.cs.learnlab.wordstock.core.{Annotation, View, SpanLabelView, Constituent, Span, ViewName}

object IllinoisConverter {
  // Silence the gazetteer generator's logging; ignore failures if logback is not the backend
  try {
    import org.slf4j.LoggerFactory
    import ch.qos.logback.classic.LoggerContext
    import ch.qos.logback.classic.Level

    // The cast throws when the slf4j backend is not logback; the catch below swallows it and
    // leaves logging as it was.
    val loggerContext = LoggerFactory.getILoggerFactory().asInstanceOf[LoggerContext]
    val gazetteerLogger = loggerContext.getLogger("edu.illinois.cs.cogcomp.edison.annotators.GazetteerViewGenerator")
    gazetteerLogger.setLevel(Level.OFF)
  }
  catch {case e: Throwable => ()}

  def toTextAnnotation(annotation: Annotation): ETextAnnotation = {
    val sentences = annotation.sentences.map(_.tokenizedSurfaceString)
    return new ETextAnnotation("", "", seqAsJavaList(sentences))
  }

  def toEConstituent(c: Constituent, ta: ETextAnnotation): EConstituent = {
    return new EConstituent(c.label, "", ta, c.span.start, c.span.end) 
  }

  def fromESpanLabelView(
    viewName: ViewName, annotation: Annotation, view: ESpanLabelView): SpanLabelView = {
    val spans = asScalaBuffer(view.getConstituents).map(c =>
      (Span(c.getStartSpan, c.getEndSpan), c.getLabel))(collection.breakOut).toSet.toVector
    return new SpanLabelView(viewName, annotation, spans)
  }

  def gazetteers(annotation: Annotation): View = {
    val ta = toTextAnnotation(annotation)
    val gazetteers = GazetteerViewGenerator.gazetteersInstance
    // Throws ClassCastException if the generator returns some other kind of view.
    val view = gazetteers.getView(ta).asInstanceOf[ESpanLabelView]
    return fromESpanLabelView(ViewName.IllinoisGazetteers, annotation, view)
  }

}
