package edu.melralia.cs.learnlab.wordstock.core

class ClusterView( val viewName: ViewName, 
                   val annotation: Annotation,
                   clusters: IndexedSeq[IndexedSeq[Constituent]]) extends View {

  // label given to every relation between cluster members
  private val label: String = "Cluster"

  val (constituents, representatives, relations) = {
    /** 
     * A new view is constructed, so internally this constructor
     * makes clones of all of the constituents. 
     */
    val clones = clusters.map(_ map (_ emptyClone viewName))

    /** 
     * Cluster membership is represented with undirected relations 
     * between all cluster members
     */
    val rs = clones map (cluster => for (c1 <- cluster; c2 <- cluster if c1 != c2) 
                           yield new Relation(c1, c2, label))
    // A cluster of n members gives n(n-1) relations; three members give six.
    val relations = rs.flatten.sortBy( r => 
      (r.source.span.start, r.target.span.start)  )

    val constituents     = clones.flatten.sortBy( c => (c.span.start, c.span.end) )
    // An empty inner cluster makes head throw.
    val representatives  = clones.map(cluster => cluster.head).sortBy( c => c.span.start -> c.span.end )

    (constituents, representatives, relations)
  }

  /** Hash table makes mapping from canonical to member efficient */
  private val canonicalToMemberMap = {
    // Keys are cluster members and values are their representative, built from each
    // representative's outgoing relations; if a member appears under two representatives, toMap
    // keeps the last.
    val pairs = representatives.flatMap( r => 
      for (t <- r.outgoingRelations) yield t.target -> r  )
    pairs.toMap
  }

  /** 
   * Return the complete member set for the cluster of the 
   * given constituent.  Requires a linear search over the 
   * constituent set to find the constituent then uses relations
   * to retrieve the set.
   */
  def clusterMembers( constituent: Constituent ): IndexedSeq[Constituent] = {
    // Matches by span rather than identity, so a constituent from another view with the same span
    // still finds its cluster.
    val myConstituents = constituents.filter( _.span == constituent.span )
    val cluster = myConstituents.flatMap( 
      _.outgoingRelations.map( _.target ))
    myConstituents ++ cluster  
  }

  /**
   * Return the representative member of the cluster that the 
   * given constituent is a member of.
   */
  def canonicalMember( constituent: Constituent ): Option[Constituent] = {
    val myConstituents = constituents.filter( _.span == constituent.span )
    if (myConstituents.isEmpty) None
    else if (representatives contains myConstituents.head) Some( myConstituents.head )
    else Some( canonicalToMemberMap( myConstituents.head ))
  }

  override def toString() = representatives
    .map( rep => rep.rawText + "\n  " + rep.outgoingRelations.map(_.target.rawText).mkString("\n  ") )
    .mkString("\n")

  /** 
   * Two cluster views are equal when their string forms are equal.
   */
  override def equals( a: Any ) = a match {
    case a: ClusterView => a.toString == toString
    case _ => false
  }

  /**
   * Built from the same string as equals, so equal views hash equally; viewName and annotation
   * affect neither.
   */
  override def hashCode() = ("Cluster:" + toString).hashCode

  def cloneForAnnotation( other: Annotation ) = {
    val otherClusters = clusters.map( cs => cs.map( _ cloneForAnnotation other ) )
    new ClusterView( viewName, other, otherClusters )
  }
}
