package edu.melralia.cs.learnlab.wordstock.features

import edu.melralia.cs.learnlab.wordstock._
import core._
import core.Views._
import utilities.Navigators._
import edu.melralia.cs.learnlab.core.features._

object ParseFeatures { 

  /**
    * Extracts all features from the head word of the input constituent.
    */
  def headFeatures(viewName: ViewName)
                  (fex: FeatureExtractor[Constituent]) = {
    new FeatureExtractor[Constituent] {
      val identifier: String = "head-word." + viewName.toString   

      def features(input: Constituent) = {
        fex(input.headWord(viewName))
      }
    }
  } 

  /**
    * Extracts all features from the tree phrase in `viewName'
    * that exactly covers `input'
    */
  def parsePhraseFeatures(viewName: ViewName)
                         (fex: FeatureExtractor[Constituent]) = {
    // Only FullParse is accepted here, because the covering phrase is looked up in a ForestView.
    assert(viewName.name == FullParse)
    new FeatureExtractor[Constituent] {
      val identifier: String = "parse-phrase." + viewName.toString   

      def features(input: Constituent) = {
        val parse = input.annotation(viewName).asInstanceOf[ForestView]
        parse.getParsePhrase(input.span) match {
          case Some(p) => fex(p)
          // When no tree phrase covers exactly this span, no features are produced.
          case None => Map[String, Double]()
        }
      }
    }
  }

  /**
    * Extract sub-categorization frame
    */
  def subCategorization(viewName: ViewName) = {
    new FeatureExtractor[Constituent] {
      import edu.melralia.cs.learnlab.wordstock.ling.ParseTreeUtils

      val identifier: String = "subcat:" + viewName.toString

      def features(input: Constituent) = {
        ParseTreeUtils.subCategorization(input, viewName) match {
          case Some(p) => {
            val (parent, children) = p
            // A frame reads like "VP->VBD.NP", with the parent first and the children joined by
            // dots.
            toMap(parent + "->" + children.mkString("."))
          }
          case None => Map[String, Double]()
        }
      }
    }  
  }


  /**
    * Returns the path to ROOT starting at `input'. The path is
    * defined differently depending on `viewName':
    * If viewName is one of the dependency views, the path is made up of
    * dependency labels, starting at the head word of `input'.
    * If viewName is FullParse, it is made up of phrasal categories.
    *
    * @param lexicalize For dependency views, prefix each label with the
    *                   word form of the constituent it belongs to.
    */
  private def pathToRoot(
    viewName: ViewName,
    input: Constituent,
    lexicalize: Boolean
  ): IndexedSeq[String] = {
    viewName.name match {
      case Dependency | CollapsedCCDependency | CollapsedDependency => {
        val head = input.headWord(viewName)
        val path = head.pathToRoot()
        val relations = path.map { c => 
          // The root has no incoming relation, so it is checked before calling head. Every other
          // node takes the label of its first incoming relation.
          if (c.isRoot) "root" 
          else c.incomingRelations.head.label 
        }
        if (lexicalize) {
          val tokens = path.map(c => c.rawText)
          (tokens zip relations).map { case(word, rel) => word + "-" + rel }
        } else {
          relations
        }
      }
      case FullParse => {
        val parsePhrase = 
          input.annotation(viewName)
          .asInstanceOf[ForestView]
          .getParsePhrase(input.span) 
        parsePhrase match {
          case Some(p) => p.pathToRoot().map(c => c.label) 
          case None => Vector.empty
        }
      }
      // An unsupported view fails when features are extracted, not when the extractor is built.
      case _ => throw new Exception("Cannot get parse path from " + viewName)
    }
  }

  def parsePathToRoot(viewName: ViewName, lexicalize: Boolean) = { 
    new FeatureExtractor[Constituent] {
      val identifier: String = "parse-path:" + viewName.toString   

      def features(input: Constituent) = {
        // The whole path as a single feature
        toMap(pathToRoot(viewName, input, lexicalize).mkString("-")) 
      }
    }
  }

  def parsePathNgramsToRoot(
    viewName: ViewName, 
    lexicalize: Boolean,
    ngramSize: Int
  ) = {
    new FeatureExtractor[Constituent] {
      val identifier: String = "parse-path-ngram:" + ngramSize + ":" + viewName

      def features(input: Constituent) = {
        val path = pathToRoot(viewName, input, lexicalize)
        // sliding requires a positive ngramSize. For path NP, VP, S, ROOT with ngramSize 2 this
        // gives NP-VP, VP-S and S-ROOT. A path shorter than ngramSize gives one feature holding
        // the whole path.
        toMap(
          path.sliding(ngramSize).map(p => p.mkString("-")).toList: _*)
      }
    }
  }

}
