/*
 * Keeps a per-object map from view-type names to chosen ViewNames, so callers can fetch standard
 * views such as POS, named entity, parse, dependency, coref, lemma and chunks through shortcut
 * accessors. Each accessor looks up the stored ViewName through defaultView and passes it to the
 * abstract apply to get the View. Entries come from setDefaultView or the typed setters, and
 * looking up a type that has no entry throws.
 */
package edu.melralia.cs.learnlab.wordstock
package core

import scala.collection.mutable

/**
 * Trait for collections that have various types of default views.  Default views make it easier
 * to manipulation
 */
trait HasDefaultViews {

  /**
   * This function should return a view, given a view name
   */
  def apply(viewName: ViewName): View

  /**
   * Keep track of defaults in a string -> viewname map.
   */
  private val _defaultViews = new mutable.HashMap[String, ViewName]()

  /**
   * Only the first ViewName seen under a name is recorded. A later view whose ViewName differs
   * under that name removes the entry instead of replacing it, so the matching getter throws until
   * a typed setter assigns one again. Passing the same ViewName again leaves the map unchanged.
   */
  def setDefaultView(view: View) {

    val name = view.viewName.name

    if (_defaultViews.contains(name)) {
      if (_defaultViews(name) != view.viewName) {
        _defaultViews.remove(name)
      }
    } else {
      _defaultViews(name) = view.viewName
    }
  }

  protected def defaultView(viewType: String) = {
    _defaultViews.get(viewType) match {
      case Some(v) => v
      case None => throw new Exception("Default " + viewType + " view is not set.")
    }
  }

  def posView: ViewName = defaultView(Views.POS)
  def posView_=(viewName: ViewName) = {
    // Each typed setter asserts that the ViewName's name matches its key, so every key in the map
    // equals the name of the ViewName stored under it.
    assert(viewName.name == Views.POS)
    _defaultViews(Views.POS) = viewName
  }
  def pos: View = this(this.posView)

  def neView: ViewName = defaultView(Views.NamedEntity)
  def neView_=(viewName: ViewName) = {
    assert(viewName.name == Views.NamedEntity)
    _defaultViews(Views.NamedEntity) = viewName
  }
  def ne: View = this(this.neView)

  def parseView: ViewName = defaultView(Views.FullParse)
  def parseView_=(viewName: ViewName) = {
    assert(viewName.name == Views.FullParse)
    _defaultViews(Views.FullParse) = viewName
  }
  def parse: View = this(this.parseView)

  def depView: ViewName = defaultView(Views.Dependency)
  def depView_=(viewName: ViewName) = {
    assert(viewName.name == Views.Dependency)
    _defaultViews(Views.Dependency) = viewName
  }
  def dep: View = this(this.depView)

  def corefView: ViewName = defaultView(Views.Coref)
  def corefView_=(viewName: ViewName) = {
    assert(viewName.name == Views.Coref)
    _defaultViews(Views.Coref) = viewName
  }
  def coref: View = this(this.corefView)

  def lemmaView: ViewName = defaultView(Views.Lemma)
  def lemma: View = this(this.lemmaView)
  def lemmaView_=(viewName: ViewName) = {
    assert(viewName.name == Views.Lemma)
    _defaultViews(Views.Lemma) = viewName
  }

  def chunkView: ViewName = defaultView(Views.Chunks)
  def chunk: View = this(this.chunkView)
  def chunkView_=(viewName: ViewName) = {
    assert(viewName.name == Views.Chunks)
    _defaultViews(Views.Chunks) = viewName
  }

}
