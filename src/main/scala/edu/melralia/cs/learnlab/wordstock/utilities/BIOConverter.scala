package edu.melralia.cs.learnlab.wordstock.utilities

import edu.melralia.cs.learnlab.wordstock.core._

object BIOConverter {

  /** Convenience wrapper class to avoid using hard-to-interpret tuples in the BIO -> Span conversion.
    */
  private case class BIOMetadata(
    spans: IndexedSeq[(Span, String)] = Vector.empty,
    currentChunkStart: Int = -1,
    currentChunkLabel: String = "")

  /** Converts BIO labels to a SpanLabelView representing those labels.
    *
    * @param annotation The Annotation to attach the view to
    * @param bioLabels The actual labels to use
    * @param viewName The name of the view we're storing these constituents in
    * @return A view with spans according to the BIO encoding scheme
    */
  def apply(
    annotation: Annotation,
    bioLabels: IndexedSeq[String],
    viewName: ViewName): SpanLabelView = {

    // Spans are end-exclusive, and currentChunkStart is -1 while no chunk is open. Empty input
    // yields no spans.
    val metadata = bioLabels.zipWithIndex.foldLeft(BIOMetadata()) {
      case (soFar, (current, idx)) =>
        if (current.startsWith("B-")) {
          val label = current.substring(2)
          if (soFar.currentChunkStart == -1) {
            if (idx == bioLabels.size - 1) {
              // If a B- is the last tag in the sequence, it becomes a unit-length span
              soFar.copy(
                spans = soFar.spans :+ Span(idx, idx + 1) -> label,
                currentChunkStart = idx + 1,
                currentChunkLabel = label)
            } else {
              soFar.copy(currentChunkStart = idx, currentChunkLabel = label)
            }
          } else { // end previous span, create new one
            // A B- tag after an open chunk closes that chunk at idx. At the last tag it also adds
            // a unit span, e.g. B-X, B-Y gives (0,1) X and (1,2) Y.
            if (idx == bioLabels.size - 1) {
              val prevSoFar = soFar.copy(
                spans = soFar.spans :+ Span(soFar.currentChunkStart, idx) -> soFar.currentChunkLabel,
                currentChunkStart = idx,
                currentChunkLabel = label)
              prevSoFar.copy(
                spans = prevSoFar.spans :+ Span(idx, idx + 1) -> label,
                currentChunkStart = idx + 1,
                currentChunkLabel = label)
            } else {
              soFar.copy(
                spans = soFar.spans :+ Span(soFar.currentChunkStart, idx) -> soFar.currentChunkLabel,
                currentChunkStart = idx,
                currentChunkLabel = label)
            }
          }
        } else if (current.startsWith("I-")) {
          // No-op unless we're at the end, in which case the current span, if any, is closed
          if (idx == bioLabels.size - 1 && soFar.currentChunkStart != -1) {
            // The closing span keeps the open chunk's label, not this tag's, e.g. B-X, I-X, I-X
            // gives (0,3) X.
            val label = current.substring(2)
            soFar.copy(
              spans = soFar.spans :+ Span(soFar.currentChunkStart, idx + 1) -> soFar.currentChunkLabel,
              currentChunkStart = idx + 1,
              currentChunkLabel = label)
          } else {
            soFar
          }
        } else { // current == "O"
          // Any tag without a B- or I- prefix must be exactly O, or the assertion fails.
          assert(current == "O")
          if (soFar.currentChunkStart == -1) {
            soFar
          } else { // end the existing span
            // The span ends just before this O, e.g. B-X, I-X, O gives (0,2).
            soFar.copy(
              spans = soFar.spans :+ Span(soFar.currentChunkStart, idx) -> soFar.currentChunkLabel,
              currentChunkStart = -1,
              currentChunkLabel = "")
          }
        }
    }

    new SpanLabelView(viewName, annotation, metadata.spans)
  }

}
