package edu.melralia.cs.learnlab.wordstock.utilities.navigators
import edu.melralia.cs.learnlab.wordstock.core._

trait CoreferenceErichedConstituent extends HeadEnrichedConstituent {
  def constituent: Constituent

  /* Return an IndexedSeq of constituents that this constituent refers to,
  given a view name.  doesn't have to be a pronoun, could be a proper noun
  as well.*/
  def coreferent(viewName: ViewName) = {
    // Only the view name is checked. The cast below throws ClassCastException if that view is not
    // a ClusterView.
    assert(viewName.name == Views.Coref)
    ann(viewName).asInstanceOf[ClusterView].clusterMembers(constituent)
  }

  /* Return an IndexedSeq of constituents that this constituent refers to, using
  ann.corefView.  doesn't have to be a pronoun, could be a proper noun
  as well. */
  def coreferent:IndexedSeq[Constituent] = coreferent(ann.corefView)

  /* Same as above, but return the canonical referent. Given a ViewName.*/
  def canonical(viewName:ViewName) = {
    assert(viewName.name == Views.Coref)
    ann(viewName).asInstanceOf[ClusterView].canonicalMember(constituent)
  }

  /* Same as above, but return the canonical referent, using ann.corefView */
  def canonical:Option[Constituent] = canonical(ann.corefView)
}
