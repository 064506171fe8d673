package edu.melralia.cs.learnlab.wordstock.utilities.navigators

import edu.melralia.cs.learnlab.wordstock.core._
import edu.melralia.cs.learnlab.wordstock.ling.NamedEntityUtils

trait NEEnrichedConstituent extends ViewEnrichedConstituent {

  def neType(viewName: ViewName): Option[String] = {
    // Only named-entity views are accepted; any other view fails the assertion.
    assert(viewName.name == Views.NamedEntity)
    this.labelInView(viewName)
  }

  /** returns the NE type in the default NE view */
  def neType: Option[String] = this.neType(this.ann.neView)

  /** returns the NE type (coarse grained) */
  def coarseNEType(viewName: ViewName): Option[String] = {
    assert(viewName.name == Views.NamedEntity)
    // The coarse mapping runs only when a label exists; a missing label stays None.
    this.labelInView(viewName).map(NamedEntityUtils.coarseNELabel)
  }

  /** Returns the coarse NE type in the default NE view */
  def coarseNEType: Option[String] = this.coarseNEType(this.ann.neView)

  def isNE(viewName: ViewName): Boolean = {
    // Any label at all counts as an entity, whatever its type.
    neType(viewName) match {
      case None => false
      case Some(x) => true
    }
  }

  /** determines if the constituent is marked as a NE in the default view */
  def isNE: Boolean = this.isNE(this.ann.neView)

  def isPerson(viewName: ViewName): Boolean = {
    neType(viewName) match {
      // Exact string match against the fine label, so coarse or differently cased labels do not
      // count.
      case Some(l) if NamedEntityUtils.PERSON == l => true
      case _ => false
    }
  }

  /** determines if the constituent is marked as a person in the default view */
  def isPerson: Boolean = isPerson(this.ann.neView)

  def isLocation(viewName: ViewName): Boolean = {
    neType(viewName) match {
      case Some(l) if NamedEntityUtils.LOCATION == l => true
      case _ => false
    }
  }

  /** determines if the constituent is marked as a location in the default view */
  def isLocation: Boolean = isLocation(this.ann.neView)

  def isOrganization(viewName: ViewName): Boolean = {
    neType(viewName) match {
      case Some(l) if NamedEntityUtils.ORGANIZATION == l => true
      case _ => false
    }
  }

  /** determines if the constituent is marked as a organization in the default view */
  def isOrganization: Boolean = isOrganization(this.ann.neView)

}
