package edu.melralia.cs.learnlab.wordstock.utilities

import util.parsing.combinator.JavaTokenParsers

// A simple parser for s-expression style trees.
object TreeParser extends JavaTokenParsers {

    private def tree: Parser[Tree[String]] = "(" ~> rep(node) <~ ")" ^^ {
        case Nil => Tree("", Nil)
        // Only the first element's label is kept, so "((x y) z)" gives x with child z and drops y.
        case label :: children => Tree(label.label, children)  // label is a Tree[String]
    }

    private def node: Parser[Tree[String]] = ( tree | literals ^^ { Tree(_, Nil) } )

    // For now, keep it really simple. Basically anything that isn't a parens or whitespace.
    private def literals: Parser[String] = """[^ ()]+""".r

    def apply(chars: String) = {
        // The whole input must parse, and a bare word such as "hello" becomes a single leaf.
        parseAll(node, chars) match {
            case Success(result, _) => result
            case f: NoSuccess       => throw new Exception("Unable to parse tree: " + f.msg);
        }
    }
}
