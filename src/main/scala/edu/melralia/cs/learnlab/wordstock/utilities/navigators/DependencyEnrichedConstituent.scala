package edu.melralia.cs.learnlab.wordstock.utilities.navigators
import edu.melralia.cs.learnlab.wordstock.core._

trait DependencyEnrichedConstituent extends HeadEnrichedConstituent with ViewEnrichedConstituent {
  def constituent: Constituent
  
  // Picks one dependency view of the annotation, preferring collapsed CC
  // dependencies, then collapsed dependencies, then plain dependencies.
  protected def findADependencyView:Option[ViewName] = {
    // Grouped by view name so each preference tier below can take a view of that name. head takes
    // the first view in its group.
    val dependencyViews = ann.viewNames
      .filter(_.isDependencyView)
      .groupBy(_.name)
    if (dependencyViews.isEmpty) None else Some(
      if (dependencyViews.contains(Views.CollapsedCCDependency)) {
        dependencyViews(Views.CollapsedCCDependency).head
      } else if (dependencyViews.contains(Views.CollapsedDependency)) {
        dependencyViews(Views.CollapsedDependency).head
      } else {
        // Reached only when neither collapsed kind exists. This map lookup throws
        // NoSuchElementException if no view is named Views.Dependency.
        val dep = dependencyViews(Views.Dependency)
        // Favor the basic stanford dependencies if they're there
        if (dep.contains(ViewName.StanfordBasicDependencies))
          ViewName.StanfordBasicDependencies else dep.head
      })
  }

  /* Incoming dependency relation to this constituent */
  def incomingDependencyRelation(viewName: ViewName) = {
    assert(viewName.isDependencyView)
    // Only the first incoming relation is used. Gives None both when the constituent is absent
    // from the view and when it has no incoming relation.
    inView(viewName) flatMap { _.incomingRelations.headOption }
  }

  /* Incoming dependency relation to this constituent (using whatever anno has) */
  def incomingDependencyRelation:Option[Relation] = {
    // None when the annotation has no dependency view at all.
    findADependencyView flatMap { viewName => incomingDependencyRelation(viewName) }
  }

  /* This's head's head.  Walks up the dependency tree from head to head. */
  def governor(viewName: ViewName) = {
    assert(viewName.isDependencyView)
    inView(viewName) flatMap { _.parent }
  }

  /* This's head's head.  Walks up the dependency tree from head to head, using
  whatever is in anno. */
  def governor:Option[Constituent] = {
    findADependencyView flatMap { viewName => governor(viewName) }
  }

  /* Return an IndexedSeq of this constituent's dependents's dependency relations
   */
  def dependents(viewName: ViewName) = {
    assert(viewName.isDependencyView)
    inView(viewName) match {
      case Some(d) => d.outgoingRelations
      // A constituent absent from the view yields no dependents rather than an error.
      case None => Vector.empty
    }
  }

  /* Return an IndexedSeq of this constituent's dependents's dependency relations,
  using whatever view annotation gave us.
   */
  def dependents:IndexedSeq[Relation] = findADependencyView map { viewName => dependents(viewName) } getOrElse Vector.empty
}
