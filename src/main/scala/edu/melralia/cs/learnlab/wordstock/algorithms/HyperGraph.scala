package edu.melralia.cs.learnlab.wordstock.algorithms

import edu.melralia.cs.learnlab.wordstock.utilities.{Tree, Trees}
import edu.melralia.cs.learnlab.logging.HasLogging
import scala.collection.breakOut
import scala.collection.mutable.{Map => MMap}

object HyperGraph {
  /** A case class to represent a Hyperedge  
    *
    * @param origin The seq of nodes that are the origin of the edge. Taken as 
    * a conjunction. I.e. every node in 'origin' must be satisfied to traverse 
    * this edge.
    *
    * @param destination The node that is the destination of the edge. Must 
    * contain a single value.
    *
    * @param weight The weight of the edge.
    */
  case class Edge[T](origin: Seq[T], 
    destination: T, 
    weight: Double)
}

/** A representation of a hypergraph with weighted edges 
  * 
  * @tparam T The type of the items at each node
  */
trait HyperGraph[T] extends HasLogging {
  import HyperGraph._

  /** The nodes in this hypergraph */
  def nodes: Set[T]

  /** The edges in this hypergraph */
  def edges: Set[Edge[T]]

  /** Use this map to remember which edges originate at which nodes. 
    * Automatically remember what you look up for speed. */
  private val edgesFromCache = MMap.empty[T, Set[Edge[T]]]
  /**
   * Results are cached per node and never invalidated, so this relies on edges not changing.
   */
  def edgesFrom(node: T): Set[Edge[T]] = edgesFromCache.getOrElseUpdate(node, {
      edges.filter(_.origin.contains(node))
    }
  )

  /** Use this map as a cache to remember the tree that demonstrates the 
    * shortest distance from the first key to the first value in the second 
    * key/value pair. 
    */
  private val knownDistances = MMap.empty[Set[T], Map[T, (Tree[T], Double)]]
    .withDefault(os => os.map(o => o -> (Trees.toTree(o), 0.0)).toMap)

  /** Compute the shortest path (in terms of the sum of the edge weights) 
    * between any of the origin nodes and the destination. Return both the 
    * path and the distance. 
    *
    * @param origins The set of nodes from which to start
    * @param destination The node you want to get to
    * @return A pair of the path (as a Tree) and the total weight
    */
  def shortestPath(origins: Set[T], destination: T): Option[(Tree[T], Double)] = {
    log.debug(s"Finding shortest path between any of $origins and $destination")
    // For origin sets not yet cached, the default map holds only the origins themselves, each at
    // distance 0.0 with a leaf tree.
    knownDistances(origins).get(destination) match {
      case Some((tree, distance)) => {
        log.debug("Loading solution from cache")
        Some((tree, distance))
      }
      case None => {
        /** A case class to store the data you learn as you traverse the graph */
        case class Data(distance: Double, parent: Option[Seq[T]])

        log.debug(s"Cache miss, computing distance")

        val nodeData: MMap[T, Data] = {

          def dataFromKnownDistances: T => Data = node =>
            knownDistances(origins).get(node) match {
              case Some((tree, weight)) => Data(weight, Some(tree.children.map(_.label)))
              case None => Data(Double.PositiveInfinity, None)
            }

          // Nodes already solved for these origins start at their cached distance, with the cached
          // tree's child labels as parent.
          nodes.map(node => 
            node -> dataFromKnownDistances(node)
          )(breakOut)
        }

        def traverse(edge: Edge[T]): Unit = {
          // A hyperedge costs the sum of the distances of all its origins plus its weight, e.g.
          // origins at 2.0 and 3.0 with weight 1.0 give 6.0.
          val distance = edge.origin.map(o => nodeData(o).distance).sum + edge.weight
          // Only a strictly shorter distance replaces the current one.
          if (nodeData(edge.destination).distance > distance) {
            nodeData(edge.destination) = Data(distance, Some(edge.origin))
          }
        }

        /** Perform Dijkstra's algorithm */
        def helper(untouched: Set[T], done: Set[T], fringe: Set[T]): Set[T] = {
          // Search stops as soon as the destination is settled, so the result may leave other
          // nodes unreached.
          if (done contains destination) {
            log.debug(s"Reached $destination with path length ${nodeData(destination).distance}")
            done

          } else if (fringe.isEmpty) {
            log.debug(s"No more nodes to search. Reached $done, but not $destination")
            done

          } else {
            log.debug(s"searching over fringe: $fringe")
            val best = fringe.minBy(f => nodeData(f).distance)
            val newDone = done + best
            log.debug(s"considering the best node in the fringe: $best")
            
            val touched = edgesFrom(best).collect {
              // An edge is only relaxed once every origin is done, so the origin distances it sums
              // are final, and it never updates a destination that is already done.
              case edge if (edge.origin.forall(newDone contains _) && !(done contains edge.destination)) => {
                traverse(edge)
                edge.destination
              }
            }

            helper(untouched -- touched, newDone, (fringe ++ touched) - best)
          }
        }

        // Edges with no origin nodes can always be traversed
        edges.filter(_.origin.isEmpty).foreach(traverse)

        // which is the same as saying we can start at their destinations
        val startingFringe = edges.filter(_.origin.isEmpty).map(_.destination) ++ origins

        // traverse the graph, and keep track of which nodes we have been to
        val traveledTo = helper(nodes -- startingFringe, Set.empty[T], startingFringe)
        // update the known distances
        knownDistances(origins) = knownDistances(origins) ++ traveledTo.map { node =>
          def treeBuilder(root: T): Option[Tree[T]] = {
            // Origins are leaves; a node reached through an edge with no origins gets a tree with
            // no children.
            if (origins contains root)
              Some(Tree(root, Seq.empty[Tree[T]]))
            else nodeData(root).parent match {
              case None => None
              case Some(parent) => {
                val children = parent.map(treeBuilder).map(_.get)
                Some(Tree(root, children))
              }
            }
          }
          // Every settled node is cached, so later queries from the same origins to any of them
          // skip the search.
          node -> (treeBuilder(node).get, nodeData(node).distance)
        }
        knownDistances(origins).get(destination)
      }
    }
  }
}
