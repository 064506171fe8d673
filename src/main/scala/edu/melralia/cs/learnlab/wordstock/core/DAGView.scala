package edu.melralia.cs.learnlab.wordstock.core

import collection.mutable.HashMap

/** DAGViews are Views with some extra properties that make it easier to
  * do analyses over constituent trees.
  * (1) It is guaranteed to be a DAG.
  * (2) query for root constituents.
  */
class DAGView(val viewName: ViewName,
              val annotation: Annotation,
              val constituents: IndexedSeq[Constituent],
              val relations: IndexedSeq[Relation]) extends View {

  // Check constraints
  if (this.isDAG(constituents) == false) {
    // Every constructed DAGView is acyclic, because a cyclic graph fails construction instead of
    // yielding an instance.
    throw new Exception("Constituents do not constitute a DAG in view " + viewName)
  }

  /** Return all constituents in this DAGView that have no incoming relations.
    */
  lazy val roots: IndexedSeq[Constituent] =
    constituents.filter(_.incomingRelations.isEmpty)

  /** Return all sentence roots for the given sentence.
    */
  def sentenceRoots(sentenceId: Int): IndexedSeq[Constituent] =
    roots.filter(_.startSentenceId == sentenceId)

  /** Verify the constituents form a DAG with a depth-first traversal
    * that marks constituents as temporarily and then permanently visited;
    * reaching a temporarily marked constituent again means a cycle.
    */
  private def isDAG(cs: IndexedSeq[Constituent]) = {
    val temp = 1
    val perm = 2
    val cLabels = new HashMap[Constituent, Int]()

    def visit(c: Constituent): Unit = {
      cLabels.get(c) match {
        case Some(t) => {
          // Temp marks constituents on the current traversal path, so meeting one again means a
          // cycle; a perm mark means a shared, already checked subgraph, which is allowed.
          if (t == temp) throw new Exception("Not a DAG. Multiple paths to " + c)
        }
        case None => {
          cLabels.update(c, temp)
          c.outgoingRelations.foreach(r => visit(r.target))
          cLabels.update(c, perm)
        }
      }
    }

    try {
      cs.foreach(c => {
        if (cLabels.contains(c) == false) visit(c)
      })
      true
    } catch {
      // The cycle exception from visit becomes false here.
      case _: Exception => false
    }
  }

  override def toString(): String = {
    this.annotation.sentences
      .zipWithIndex
      .map { case(sentence, id) =>
        // Relations crossing sentences are left out, so they also play no part in equals.
        val str = relations
          .filter(r => sentence.contains(r.source) && sentence.contains(r.target))
          .map(r => "\t" + r.source.label + ":" + r.source.rawText
               + " -- " + r.label + " --> " + r.target.label + ":" + r.target.rawText)
          .mkString("\n")
        s"Sentence $id\n$str"
      }
      .mkString("\n")
  }

  override def equals(a: Any): Boolean = {
    if (!a.isInstanceOf[DAGView]) false
    else {
      val other = a.asInstanceOf[DAGView]
      // Equality compares the rendered relation text only and ignores viewName.
      other.toString == this.toString
    }
  }

  override def hashCode(): Int = ("DAG:" + this.toString).hashCode

  override def cloneForAnnotation(other: Annotation): View = {
    val cs = constituents
      .map(c => c -> c.cloneForAnnotation(other))
      .toMap
    // Relation endpoints must be among constituents, or the lookup throws.
    val rs = relations
      .map(r => new Relation(
        cs(r.source),
        cs(r.target),
        r.label))
    new DAGView(viewName, other, cs.values.toIndexedSeq, rs)
  }

}
