/*
 * Keeps an arbitrary graph of constituents and relations over an annotation, and can rebuild it on
 * another annotation by cloning each constituent and pointing every relation at the clones.
 */
package edu.melralia.cs.learnlab.wordstock.core

/** GenericViews are used to represent an arbitrary graph.
  */
class GenericView(val viewName: ViewName,
                  val annotation: Annotation,
                  val constituents: IndexedSeq[Constituent],
                  val relations: IndexedSeq[Relation]) extends View {

  override def cloneForAnnotation(other: Annotation): View = {
    // Maps each original constituent to its clone so relations can look up their new endpoints;
    // equal constituents share one key.
    val cs = constituents.map(c => c -> c.cloneForAnnotation(other)).toMap
    val rs = relations
      .map(r => new Relation(
        cs(r.source),
        cs(r.target),
        r.label))
    // Constituents come from the map's values, so their order may differ from the original
    // sequence.
    new GenericView(viewName, other, cs.values.toIndexedSeq, rs)
  }

}
