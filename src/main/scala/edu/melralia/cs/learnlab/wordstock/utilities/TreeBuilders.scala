/*
 * Two implicit syntaxes for writing Tree literals: a Lisp-like chain where ~ starts a node and *
 * appends children, and a generic form where label ~ (children) builds a node directly.
 */
package edu.melralia.cs.learnlab.wordstock.utilities

import scala.language.implicitConversions

object TreeBuilders {
  trait LispLike[Token] {
    implicit class First(label: Token) {
      def ~(next: Token) = new Builder(Tree[Token](label, Seq(Tree[Token](next, Nil))))

      def ~(next: Builder) = new Builder(Tree[Token](label, Seq(next.tree)))

    }

    implicit class Builder(val tree: Tree[Token]) {
      /**
       * Since ~ binds tighter than *, "a" ~ "b" * "c" gives a node a with children b then c.
       */
      def *(next: Token) = new Builder(Tree[Token](tree.label, tree.children :+ Tree[Token](next, Nil)))

      def *(next: Builder) = new Builder(Tree[Token](tree.label, tree.children :+ next.tree))

    }

    implicit def finish(building: Builder): Tree[Token] = building.tree

  }
  object StringLispBuilder extends LispLike[String]

  trait Generic[Token] {
    /**
     * Lets bare tokens stand as leaf children of ~.
     */
    implicit def inject(label: Token): Tree[Token] = Tree[Token](label, Nil)

    implicit class Builder(label: Token) {
      def ~(children: Tree[Token]*): Tree[Token] = Tree[Token](label, children)

    }

  }
  object StringGeneric extends Generic[String]

}
