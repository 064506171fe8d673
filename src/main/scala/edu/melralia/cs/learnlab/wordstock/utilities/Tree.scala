package edu.melralia.cs.learnlab.wordstock.utilities

 /**
 * Tree structure with some useful manipulations for Trees.
 *
 * Transformations give access to each node instead of just the label.
 */
case class Tree[T](label: T, children: Seq[Tree[T]]) {

  val isLeaf: Boolean = children.isEmpty

  /**
  * Gets the leaves of a trees
  */
  def leaves: Seq[Tree[T]] = if(isLeaf) List(this) else children.flatMap(_.leaves)

  /**
   * A leaf has height 1, so a root whose children are all leaves has height 2.
   */
  lazy val height: Int = if(isLeaf) 1 else (children.map(_.height).max + 1 )

  /**
  * Keeps track of the parent of this node
  */
  private var _parent: Option[Tree[T]] = None

  def parent: Option[Tree[T]] = _parent

  /**
  * Keeps track of this node's position among it's sibilings
  */
  private var positionAmongSiblings: Int = -1

  // Building a node sets each child's parent and index, so a child reused under a later parent
  // reports only that last parent.
  for((child, childId) <- children.zipWithIndex) {
    child._parent = Some(this)
    child.positionAmongSiblings = childId
  }
  /**
   * Traverses the tree, visiting the root node first, then visiting each subtree in turn, (from left to right).
   */
  def preOrder: Traversable[Tree[T]] = new Traversable[Tree[T] ] {
    def foreach[U](f: Tree[T] =>U) = {
      f(Tree.this)
      Tree.this.children foreach (_.preOrder.foreach(f))
    }
  }

  /**
   * Post-order (aka, leaves-first) traversal
   */
  def postOrder: Traversable[Tree[T]] = new Traversable[Tree[T] ] {
    def foreach[U](f: Tree[T] =>U) = {
      Tree.this.children foreach (_.postOrder.foreach(f))
      f(Tree.this)
    }
  }

  def transformLabels[S](f: Tree[T]=>S):Tree[S] = transformTopDown{ subTree => f(subTree) -> subTree.children }

  /** Maps the tree.  It does so via either a top-down (pre-order) or
   * bottom-up (post-order) traversal. Note that the shape of the tree
   * can change. */
  def transform(preOrder: Boolean)(f: Tree[T]=>Tree[T] ):Tree[T]  = {
    if(preOrder) {
      transformTopDown { t =>
        val result = f(t)
        result.label -> result.children
      }
    } else {
      // The node is rebuilt from already transformed children before f sees it.
      transformBottomUp[T]{ (l, children) => f(Tree(l, children)) }
    }
  }

  /**
  * Maps the tree with a function that replaces the current label and children
  * with new ones. This happens with a top-down traversal, so the subtree not
  * kept will not get mapped.
  */
  def transformTopDown[S](f: Tree[T] => (S, Seq[Tree[T] ])):Tree[S] = {
    val (newLabel, childrenToProcess) = f(this)
    Tree(newLabel, childrenToProcess.map(_.transformTopDown(f)))
  }

  /**
  * Maps the tree with a function that has access to each node's label and
  * children, where the children have already been processed.
  */
  def transformBottomUp[S](f: (T, Seq[Tree[S] ])=>Tree[S]):Tree[S]  = {
    f(label, children.map(_.transformBottomUp(f)))
  }

  /**
  * Like transform bottom up, but allows the parent to transform the sequence of
  * m transformed subtrees into a sequence of n subtrees in the new tree, e.g.
  * to prune a subtree (pruning the parent).
  */
  def transformSeqBottomUp[S](f: (T, Seq[Tree[S] ])=>Seq[Tree[S] ]):Seq[Tree[S] ]  = {
    // A child returning an empty sequence is deleted, and several results are spliced in its
    // place.
    f(label, children.flatMap(_.transformSeqBottomUp(f)))
  }

  /**
  * Deletes subtrees from this tree based on the boolean labeling function. The
  * labeling function is called on every node in pre-order, but is not called
  * on children of already pruned nodes.
  *
  * Note that this function applies to this entire tree. If you only wish
  * the prune the children, you can do so with:
  *   tree.children.flatMap(_.prune(labeler))
  *
  * @param keepNode If false, the node is pruned from the tree.
  * @return The pruned tree, if it still exists
  */
  def prune(keepNode: Tree[T] => Boolean):Option[Tree[T] ] = {
    if(keepNode(this)) {
      // Each kept node filters its own children before recursing, so keepNode runs once per
      // visited node and never below a pruned one.
      Some(transformTopDown { t => t.label -> t.children.filter(keepNode)})
    } else {
      None
    }
  }

  def nextSibling: Option[Tree[T]] = {
    _parent match {
    case None => None
    case Some(t) => {
      // The last child, or a root, has no next sibling.
      if(positionAmongSiblings >= t.children.size - 1) {None}
      else {Some(t.children(positionAmongSiblings+1))}
    }}
  }

  def previousSibling: Option[Tree[T]] = {
    _parent match {
    case None => None
    case Some(t) => {
      // Index 0 is the first child, which has no previous sibling.
      if(positionAmongSiblings == 0) {None}
      else {Some(t.children(positionAmongSiblings-1))}
    }}
  }

  def siblings: Option[Seq[Tree[T]]] = {
    _parent match {
      case None => None
      case Some(t) => Some(t.children)
    }
  }

  /**
   * For example, a tree labelled a with leaves b and c prints as (a b c).
   */
  override def toString(): String = children match {case Nil => s"$label"
  case _ => s"($label ${children.mkString(" ")})"}

  /**
  * Pretty print.
  */
  def toStringPretty: String = {
    def prettyPrint(tree: Tree[T], prefix: String): String = tree.children match {
      case Nil => s"${tree.label}"
      case _ =>
        s"${tree.label}\n" +
        tree.children.init.map(
          subTree => (prefix + "├── " + prettyPrint(subTree, prefix + "│   ") + "\n")
        ).mkString +
        prefix + ("└── ") +
        prettyPrint(tree.children.last, prefix + ("    "))
    }
    // Each level adds four characters to the prefix.
    prettyPrint(this,"")
  }
}
