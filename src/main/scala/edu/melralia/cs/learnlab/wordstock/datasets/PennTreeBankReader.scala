/*
 * Turns Penn Treebank bracketed tree files into gold annotations. The lazy data list walks the
 * chosen section directories and reads every tree from each file. It cleans each tree with
 * preProcess and builds an Annotation holding the full parse view and the POS tag view. The
 * companion object holds the tree clean-up steps and a lexicon builder.
 */
package edu.melralia.cs.learnlab.wordstock.datasets

import edu.melralia.cs.learnlab.core.experiments.measurements.Counter
import edu.melralia.cs.learnlab.core.features.Lexicon
import edu.melralia.cs.learnlab.wordstock.utilities.Tree
import edu.melralia.cs.learnlab.wordstock.core.{Annotation, ForestView, TokenLabelView, ViewName}
import edu.melralia.cs.learnlab.utilities.IOUtils

import scala.collection.breakOut

class PennTreeBankReader(subsetName: String, treebankDir: String, sections: Set[String]) extends AnnotationReader {

  import PennTreeBankReader._

  override val name: String = s"Penn Treebank: $subsetName"

  override def iterator: Iterator[Annotation] = data.iterator

  /**
   * Only directories whose last path part is in sections are read. Nothing is parsed until data or
   * iterator is first used.
   */
  lazy val data: List[Annotation] = {
    for {
      sectionDir <- IOUtils.ls(treebankDir)
      section = sectionDir.split("/").last
      if sections contains section
      file <- IOUtils.ls(sectionDir)
      ptb = new PennTreebankTreeIterator(scala.io.Source.fromFile(new java.io.File(file), "UTF-8").bufferedReader()).zipWithIndex
      (tree, index) <- ptb
    } yield {
      val processedTree = preProcess(tree)
      // The id prefix is the file name up to its first dot, so tree 3 of "wsj_0001.mrg" gets the
      // id "wsj_0001:3".
      makeAnnotation(processedTree, file.split(java.io.File.separatorChar).last.split("\\.").head, index)
    }
  }

  def makeAnnotation(tree: Tree[String], file: String, treeIndex: Int): Annotation = {

    val preprocessedTree = preProcess(tree)
    val id = file + ":" + treeIndex

    val tokens = preprocessedTree.leaves.map(_.label)
    val rawText = tokens.mkString(" ") // FIXME lost the original text, but that's how its always been; go fix PTBTreeIterator
    val tokenizedSentences = IndexedSeq(tokens.toIndexedSeq) // FIXME assumes single sentence
    val ann = new Annotation(id, rawText, tokenizedSentences, "Gold")

    // Create the syntactic parse
    val parseView = ForestView.fromSExpressions(ViewName.GoldFullParse, ann, IndexedSeq(preprocessedTree))
    ann += parseView

    // Create the POS tag view
    val posTags = preprocessedTree.leaves.map(_.parent.get.label).zipWithIndex.map(_.swap).toIndexedSeq
    val posView = new TokenLabelView(ViewName.GoldPOS, ann, posTags)
    ann += posView

    ann

  }

}

object PennTreeBankReader {

  /**
   * Leaves and preterminals keep their labels. Other labels are cut at the first '-', so "NP-SBJ"
   * becomes "NP".
   */
  def simplifyNonTerminals(tree: Tree[String]): Tree[String] = tree transformLabels { node =>
    node match {
      case Tree(label, Seq()) => label
      case Tree(label, Seq(Tree(_, Seq()))) => label
      case Tree(label, _) => if (label == null) null else {
        label.takeWhile(_ != '-')
      }
    }
  }

  def pruneMatching(tree: Tree[String], toRemove: Set[String]): Tree[String] = tree.transformTopDown {
    case Tree(label, children) =>
      // A child subtree is kept only if at least one of its leaves has a label outside toRemove.
      val goodChildren = children.filter { child => child.leaves.exists(x => !toRemove.contains(x.label))}
      (label, goodChildren)
  }

  /**
    * Some tokens are automatically generated. These are marked in the trees with the label -NONE-.
    * Here we want to remove those
    */
  def pruneNoneNodes(tree: Tree[String]): Tree[String] = {
    // in this instance, we don't want the transform to relabel the tree
    // its easier to just do relabelling in two steps rather than write all the machinery
    val removeBelow = tree.transformSeqBottomUp[String] {
      // A "-NONE-" node loses its children and becomes a "-NONE-" leaf. pruneMatching can then
      // drop any subtree whose leaves are all such leaves, e.g. (NP-SBJ (-NONE- *T*)).
      case (label, children) =>
        if (label == "-NONE-") {
          Seq(Tree("-NONE-", Seq()))
        } else {
          Seq(Tree(label, children))
        }
    }.head

    pruneMatching(removeBelow, Set("-NONE-"))

  }

  def replaceCommonRoot(tree: Tree[String], replacement: String = "ROOT"): Tree[String] = {
    Tree(replacement, tree.children)
  }

  /**
   * Pruning runs before label simplification, so "-NONE-" labels are still intact when they are
   * matched.
   */
  def preProcess(tree: Tree[String]): Tree[String] = replaceCommonRoot(simplifyNonTerminals(pruneNoneNodes(tree)))

  def prunePunctuation(tree: Tree[String]): Tree[String] = pruneMatching(tree, Set("''", "``", ",", ".", ":"))

  def makeLexicon(trees: Seq[Tree[String]], knownWordThreshold: Int = 1, unknown: String): Lexicon = {
    val wordCounts = new Counter[String]
    trees.foreach(tree => tree.leaves.foreach(tree => tree match {case Tree(label, Seq()) => wordCounts += label}))
    val knownWords: Seq[String] = wordCounts
      .toMap
      .collect { case(word, count) if count >= knownWordThreshold => word }(breakOut)
    new Lexicon(unknown +: knownWords: _*)
  }

}
