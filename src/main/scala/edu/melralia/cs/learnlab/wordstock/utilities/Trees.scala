package edu.melralia.cs.learnlab.wordstock.utilities

// A very small class of utilities and implicits that makes it more
// convenient to specify Trees in Scala. For example:

// tree("hello")

// or using the ~ combinator,

// "eats" ~ ("Sheep" ~ "short grass") ~ ("Wolves" ~ ("short grass" ~ "Sheep"))

// or even

// "thesis" ~ ("chapter" ~ ("section" ~ "paragraph")) ~ ("chapter" ~  "references")

// or some combination of the above

object Trees {
    import edu.stanford.nlp.ling.Label

    // Label with the ~ combinator: "label" ~ child1 ~ child2 ~ ...
    implicit class LabelWaitingForChildren[T](label: T) {  // Label1 ( child1, child2 )
        /**
         * Children are Tree values, but the implicit toTree lets plain labels be passed as leaves,
         * so "Sheep" ~ "short grass" builds Sheep with one leaf child.
         */
        def ~ (children: Tree[T]*) = {
            Tree(label, children.toList)
        }
    }

    // So the right hand side of ~ doesn't have to be wrapped in Tree( )
    implicit def toTree[T](s: T) = Tree(s, Nil)

    // Parse an s-expression into a tree
    def tree(s: String) = TreeParser(s)

    // Convert from Stanford's tree representation
    // The function converter is used to convert between the label types in the two
    // representations.
    // For example, to convert trees with String labels: fromStanfordTree(tree, _.value())
    def fromStanfordTree[T](tree: edu.stanford.nlp.trees.Tree, converter: Label => T): Tree[T] = {

        def helper(t: edu.stanford.nlp.trees.Tree): Tree[T]  = {
            // Recursion depth equals the Stanford tree's height, and it stops at nodes with no
            // children. Each label goes through converter exactly once.
            val children: Seq[Tree[T]] = t.children.map(helper(_))
            Tree(converter(t.label), children)
        }

        helper(tree)
    }
 
}
