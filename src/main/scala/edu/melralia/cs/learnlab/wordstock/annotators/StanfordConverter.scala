/*
 * Converts between the project's Annotation views and CoreNLP annotation objects in both
 * directions: each converter's make reads one kind of CoreNLP output (token tags, entity spans,
 * parse trees, dependency graphs, coreference chains) into a view, and unmake writes an existing
 * view back onto CoreNLP tokens or sentences. The implicit stanfordAnnotator builds a
 * whitespace-tokenized, line-split CoreNLP document from the annotation's own tokens. It then
 * copies in the views already present, runs CoreNLP only for the rest in knownTransformers order,
 * adds each resulting view and returns the requested one. Token ids are counted across all
 * sentences in order, so CoreNLP tokens must line up one to one with the annotation's tokens.
 */
package edu.melralia.cs.learnlab.wordstock.annotators

import java.util.Properties

import scala.collection.mutable.HashMap

import edu.stanford.nlp.dcoref.CorefChain
import edu.stanford.nlp.dcoref.CorefCoreAnnotations
import edu.stanford.nlp.ie.machinereading.structure.MachineReadingAnnotations
import edu.stanford.nlp.ling.CoreAnnotations
import edu.stanford.nlp.ling.CoreLabel
import edu.stanford.nlp.pipeline.StanfordCoreNLP
import edu.stanford.nlp.pipeline.{ Annotation => StanfordAnnotation }
import edu.stanford.nlp.semgraph.SemanticGraph
import edu.stanford.nlp.semgraph.SemanticGraphCoreAnnotations
import edu.stanford.nlp.trees.LabeledScoredTreeNode
import edu.stanford.nlp.trees.TreeCoreAnnotations
import edu.stanford.nlp.util.{ CoreMap => StanfordCoreMap }

import edu.melralia.cs.learnlab.wordstock.core.Annotation
import edu.melralia.cs.learnlab.wordstock.core.Constituent
import edu.melralia.cs.learnlab.wordstock.core.{ Span => WordstockSpan }
import edu.melralia.cs.learnlab.wordstock.core.Relation
import edu.melralia.cs.learnlab.wordstock.core.ViewName
import edu.melralia.cs.learnlab.wordstock.core.ClusterView
import edu.melralia.cs.learnlab.wordstock.core.DAGView
import edu.melralia.cs.learnlab.wordstock.core.ForestView
import edu.melralia.cs.learnlab.wordstock.core.SpanLabelView
import edu.melralia.cs.learnlab.wordstock.core.TokenLabelView
import edu.melralia.cs.learnlab.wordstock.core.View
import edu.melralia.cs.learnlab.wordstock.ling.NamedEntityUtils
import edu.melralia.cs.learnlab.wordstock.utilities.Trees
import edu.melralia.cs.learnlab.utilities.{IOUtils => ScalaIOUtils}

import collection.JavaConversions._

/**
 * Shared contract of every converter: make builds a view of type T from a CoreNLP document, and
 * unmake copies an existing view back into it, returning false when nothing was copied so the
 * caller schedules the CoreNLP annotator to run instead.
 */
private[annotators] trait StanfordConverter[T] {
  // Runs the copier only when the annotation already holds the view
  protected def unmakeView(viewName : ViewName, annotation : Annotation,
                           doc : StanfordAnnotation)(viewCopier : => Boolean) : Boolean = {
    if(annotation.viewNames.contains(viewName)) {
      viewCopier
    } else {
      // A false result makes copyView report failure, and the converter's name is then added to
      // the set of annotators to run.
      false
    }
  }

  def sentences(doc : StanfordAnnotation) : IndexedSeq[StanfordCoreMap] = StanfordConverter.sentences(doc)

  def tokens(sentence : StanfordCoreMap) : IndexedSeq[CoreLabel] = StanfordConverter.tokens(sentence)

  /**
   * The CoreNLP annotator name; it goes into the "annotators" property and keys knownNames, and
   * several converters can share one name.
   */
  def name : String
  def viewName : ViewName
  /**
   * Names of other converters whose annotators must have run or been copied first;
   * stanfordAnnotator expands them one level only.
   */
  def dependencies : List[String]
  def make(annotation : Annotation, core : StanfordAnnotation) : T
  def unmake(annotation : Annotation, core : StanfordAnnotation) : Boolean
  /**
   * Extra CoreNLP properties, merged into the run's properties only when this converter's
   * annotator runs or is the one requested.
   */
  def additionalProperties : Map[String, String] = Map()
}

/**
 * Converts views holding at most one label per token.
 */
private[annotators] trait TokenLabelConverter extends StanfordConverter[TokenLabelView] {

  def getLabel(coreLabel : CoreLabel) : Option[String]
  def setLabel(coreLabel : CoreLabel, label : String) : Unit

  override def make(annotation : Annotation, core : StanfordAnnotation) 
  : TokenLabelView = {
    // Keys are token indices counted across the whole document, so with sentences of 3 and 2
    // tokens the first token of the second sentence gets id 3; unlabelled tokens are absent from
    // the map.
    val map = HashMap[Int, String]()
    var tokenId = 0
    for {
      sentence <- sentences(core)
      token <- tokens(sentence)
    } {
      getLabel(token) match {
        case Some(label) => map(tokenId) = label
        case None => /* do nothing */
      }
      // The counter advances for every token, labelled or not, which keeps ids aligned with the
      // annotation's tokens.
      tokenId += 1
    }
    new TokenLabelView(viewName, annotation, map.toMap)
  }
  
  override def unmake(annotation : Annotation, 
                      doc : StanfordAnnotation) : Boolean = {
    unmakeView(viewName, annotation, doc) {
      val view = annotation(viewName).asInstanceOf[TokenLabelView]
      var tokenId = 0
      for {
        sentence <- sentences(doc)
        token <- tokens(sentence)
      } {
        val labels = view.labels(tokenId)
        // Incremented before the emptiness check so tokens without a label still consume an id.
        tokenId += 1
        // Only the first label is written back; a token with none keeps whatever CoreNLP value it
        // already had.
        if(!labels.isEmpty) {
          val label = labels.head
          setLabel(token, label)
        }
      }
      true
    }
  }
  
}

/**
 * Converts views whose labels cover runs of tokens, such as named entities.
 */
private[annotators] trait SpanLabelConverter extends StanfordConverter[SpanLabelView] {

  /**
   * Get the label of the token, if any. 
   * Only some tokens may have values assigned, depending
   * on the viewType for which this is being used.
   * 
   * @param coreLabel The token to query
   * @return The label of the token, or None if coreLabel
   * has no label for the associated ViewType.
   */
  def getLabel(coreLabel : CoreLabel) : Option[String]

  /**
   * Set the label(s) associated with the token
   * @param coreLabel The token
   * @param labels The sequence of labels to assign. Most implementations
   * are likely to only make use of the head.
   */
  def setLabel(coreLabel : CoreLabel, labels : IndexedSeq[String]) : Unit

  def make(annotation : Annotation, doc : StanfordAnnotation) : SpanLabelView = {
    val labelsBuffer = for {
      sentence <- sentences(doc)
      token <- tokens(sentence)
    } yield getLabel(token)
    // Pairs of (document-wide token index, label), keeping only tokens that have a label.
    val labels = labelsBuffer.view.zipWithIndex.
                              filter { case (label, _) => label.isDefined }.
                              map { case (label, idx) => (idx, label.get) }
    
    // Fold state: spans closed so far plus the start and end of the run being built, with -1
    // meaning no run is open yet.
    case class SpanLabelTempResult(spans: IndexedSeq[WordstockSpan] = Vector.empty,
               start: Int = -1, end: Int = -1)
    // Merge runs of consecutive token indices sharing a label into spans
    val finalList = labels.groupBy { _._2 }.mapValues { 
      pairs => 
        val list = pairs.map(_._1)
        // For PERSON on indices 2, 3, 5: 2 opens (2,2), 3 extends it to (2,3), 5 closes Span(2,4)
        // and opens (5,5); the run is closed below as Span(5,6). Adjacent tokens with the same
        // label always merge into one span.
        val ll = list.foldLeft(SpanLabelTempResult()) { 
          case (SpanLabelTempResult(list, start, end), c) =>
             if(start == -1) {
               SpanLabelTempResult(list, c, c)
             } else if(end == c - 1) {
               SpanLabelTempResult(list, start, c)
             } else {
               val newList = list :+ WordstockSpan(start, end + 1)
               SpanLabelTempResult(newList, c, c)
             }
        }
        // Each label group is non-empty, so a run is always open here; the span end is exclusive,
        // hence end + 1.
        val last = WordstockSpan(ll.start, ll.end+1)
        ll.spans :+ last
    }.flatMap { case (label, spans) => spans.map { case span => (span, label) } }.
      toVector
    new SpanLabelView(viewName, annotation, finalList)
  }
  
  def unmake(annotation : Annotation, doc : StanfordAnnotation) : Boolean = {
    unmakeView(viewName, annotation, doc) {
      val view = annotation(viewName).asInstanceOf[SpanLabelView]
      var tokenId = 0
      for {
        sentence <- sentences(doc)
        token <- tokens(sentence)
      } {
        val labels = view.tokenLabel(tokenId)
        tokenId += 1
        // Called for every token, even with an empty label list, so each implementation decides
        // what empty means.
        setLabel(token, labels)
      }
      true
    }
  }
  
}

/**
 * Builds constituents and relations from one CoreNLP dependency graph per sentence, chosen by
 * getGraph, and hands them to viewMaker.
 */
private[annotators] trait SemanticGraphConverter[T] extends StanfordConverter[T] {
  def viewMaker(annotation : Annotation,
                constituents : IndexedSeq[Constituent], 
                relations : IndexedSeq[Relation]) : T
  def getGraph(coreMap : StanfordCoreMap) : SemanticGraph
  def make(annotation : Annotation,
           doc : StanfordAnnotation) : T = {
    // The sentence's position pairs CoreNLP sentence i with annotation sentence i, whose start
    // offsets word indices.
    val cr = for((dag, sentenceId) <- sentences(doc).map(getGraph).zipWithIndex) yield {
      import collection.mutable.HashSet
      case class GraphEdge(src : WordstockSpan, tgt : WordstockSpan, label : String)
      val sentenceStart = annotation.sentences(sentenceId).span.start
      val edgeSet = HashSet[GraphEdge]()
      def traverseGraph(dag : SemanticGraph, iw : edu.stanford.nlp.ling.IndexedWord) : Unit = {
        // IndexedWord indices are 1-based within a sentence; word 1 in a sentence starting at
        // token 10 becomes Span(10, 11).
        val idx = iw.index()-1
        val src = WordstockSpan(idx + sentenceStart, idx + 1 + sentenceStart)
        dag.outgoingEdgeList(iw).foreach { child => 
          val tgtId = child.getTarget.index() - 1
          val tgt = WordstockSpan(tgtId + sentenceStart, tgtId + 1 + sentenceStart)
          val label = child.getRelation().toString()
          val edge = GraphEdge(src, tgt, label)
          // Self-loops are dropped, and a target is traversed only through an edge not reached
          // before, so cycles end.
          if(tgt != src && edgeSet.add(edge)) {
            traverseGraph(dag, child.getTarget())
          }
        }
      }
      // Only words reached through some edge from a root produce constituents, so a sentence whose
      // graph has no edges contributes nothing.
      dag.getRoots().foreach { r => traverseGraph(dag, r) }
      // One constituent per distinct single-token span, shared by all edges touching that word and
      // labelled with the annotation's token at that position.
      val constituentsMap = edgeSet.flatMap(e => Seq(e.src, e.tgt)).map { span =>
        val c = new Constituent(
          annotation, span,
          viewName,
          annotation.tokens(span.start))
        (span -> c)
      }.toMap
      // Relations come from a HashSet, so their order is unspecified.
      val relations = edgeSet.map { e => 
        new Relation(constituentsMap(e.src), constituentsMap(e.tgt), e.label)
      }.toIndexedSeq
      val constituents = constituentsMap.values.toIndexedSeq
      (constituents, relations)
    }
    // Constituents and relations of all sentences are concatenated into one view.
    viewMaker(annotation, cr.flatMap(_._1), cr.flatMap(_._2))
  }
  def unmake(annotation : Annotation, 
             doc : StanfordAnnotation) = {
    // The copier is false, so this returns false whether or not the view exists and dependency
    // views are never copied back.
    unmakeView(viewName, annotation, doc) { false }
  }
}

private[annotators] object StanfordConverter {
  import ScalaIOUtils.suppressErr

  /**
   * Copies the document's sentence list into a Vector through the JavaConversions implicits.
   */
  def sentences(doc : StanfordAnnotation) : IndexedSeq[StanfordCoreMap] = {
    doc.get(classOf[CoreAnnotations.SentencesAnnotation]).toVector
  }

  def tokens(sentence : StanfordCoreMap) : IndexedSeq[CoreLabel] = {
    sentence.get(classOf[CoreAnnotations.TokensAnnotation]).toVector
  }

  /**
   * Builds a CoreNLP document from the annotation's tokens joined by spaces, one sentence per
   * line, so the settings below reproduce the annotation's tokens and sentence breaks.
   */
  def makeEmptyCoreAnnotation(annotation : Annotation) : StanfordAnnotation = {
    val props = new Properties()
    // Tokenize on whitespace only and split sentences only at line ends
    props.put("annotators", "tokenize,ssplit")
    props.put("ssplit.eolonly", "true")
    props.put("tokenize.whitespace", "true")
    suppressErr {
      val coreNLP = new StanfordCoreNLP(props)
      val doc = new StanfordAnnotation(annotation.tokenizedSentences.map(_.mkString(" ")).mkString("\n"))
      coreNLP.annotate(doc)
      doc
    }
  }

  val pos = new TokenLabelConverter {
    val name = "pos"
    val viewName = ViewName.StanfordPOS
    val dependencies : List[Nothing] = Nil
    // None when the token carries no part-of-speech tag, so untagged tokens are left out of the
    // view.
    def getLabel(token : CoreLabel) = {
      if(token.has(classOf[CoreAnnotations.PartOfSpeechAnnotation])) {
        Some(token.tag)
      } else {
        None
      }
    }

    def setLabel(token : CoreLabel, label : String) : Unit = {
      token.set(classOf[CoreAnnotations.PartOfSpeechAnnotation], label)
    }
  }
  
  val lemma = new TokenLabelConverter {
    val name = "lemma"
    val viewName = ViewName.StanfordLemma
    val dependencies = List("pos")
    def getLabel(token : CoreLabel) : Option[String] = {
      if(token.has(classOf[CoreAnnotations.LemmaAnnotation])) {
        Some(token.lemma)
      } else {
        None
      }
    }

    def setLabel(token : CoreLabel, label : String) : Unit = {
      token.set(classOf[CoreAnnotations.LemmaAnnotation], label)
    }
  }

  val ne = new SpanLabelConverter {
    val name = "ner"
    val viewName = ViewName.StanfordNE
    val dependencies = List("pos", "lemma")
    // Turns on numeric classifiers and SUTime whenever the ner annotator is run or requested.
    override val additionalProperties = Map(
      "ner.applyNumericClassifiers" -> "true",
      "ner.useSUTime" -> "true"
    )

    def getLabel(token : CoreLabel) : Option[String] = {
      // "O" marks a token outside any entity and is treated as having no label, so it never starts
      // a span.
      if(token.has(classOf[CoreAnnotations.NamedEntityTagAnnotation])
         && token.ner != "O") {
        val label = token.ner
        // Any tag not listed in NamedEntityUtils.knownNETypes fails the assertion when assertions
        // are enabled.
        assert(NamedEntityUtils.knownNETypes.contains(label), 
               label + " is an unknown named entity")
        Some(label)
      } else {
        None
      }
    }

    def setLabel(token : CoreLabel, labels : IndexedSeq[String]) : Unit = {
      // The first label is upper-cased; a token in no span gets "O".
      val label = if(!labels.isEmpty) labels.head.toUpperCase else "O"
      token.set(classOf[CoreAnnotations.NamedEntityTagAnnotation], label)
    }
  }

  val gender = new SpanLabelConverter {
    val name = "gender"
    val viewName = ViewName.StanfordGender
    val dependencies = List("pos")
    def getLabel(t: CoreLabel) : Option[String] = {
      val g: String = t.get(classOf[MachineReadingAnnotations.GenderAnnotation])
      // Option turns a missing (null) gender into None.
      Option(g)
    }

    def setLabel(token: CoreLabel, labels : IndexedSeq[String]) : Unit = {
      // An empty label list leaves the token's existing gender untouched.
      if(!labels.isEmpty) {
        token.set(classOf[MachineReadingAnnotations.GenderAnnotation], labels.head)
      }
    }
  }

  val parse = new StanfordConverter[ForestView] {
    val name = "parse"
    val viewName = ViewName.StanfordFullParse
    val dependencies = List("pos")
    def make(annotation : Annotation, 
             core : StanfordAnnotation) : ForestView = {
      val trees = for {
        sentence <- sentences(core)
        // Each sentence's tree is converted with node values as labels, giving one s-expression
        // per sentence.
        stanfordTree = sentence.get(classOf[TreeCoreAnnotations.TreeAnnotation])
        tree = Trees.fromStanfordTree(stanfordTree, _.value)
      } yield tree
      ForestView.fromSExpressions(ViewName.StanfordFullParse, annotation, trees)
    }
    def unmake(annotation : Annotation,
               core : StanfordAnnotation) : Boolean = {
      unmakeView(ViewName.StanfordFullParse, annotation, core) {
        // Rebuilds a CoreNLP tree recursively, following each constituent's outgoing relations to
        // its children; leaves become leaf nodes carrying the constituent label.
        def traverse(constituent : Constituent) : edu.stanford.nlp.trees.Tree = {
          val treeFactory = LabeledScoredTreeNode.factory()
          def helper(c : Constituent) : edu.stanford.nlp.trees.Tree = {
            if(c.isLeaf) {
              treeFactory.newLeaf(c.label)
            } else {
              val children = c.outgoingRelations.map(_.target).map(helper)
              treeFactory.newTreeNode(c.label, children)
            }
          }
          helper(constituent)
        }
        val forestView = annotation(ViewName.StanfordFullParse).asInstanceOf[ForestView]
        val stanfordTrees = forestView.roots.map(traverse)
        val s = sentences(core)
        // When tree and sentence counts differ nothing is written and false sends the parse
        // annotator to run again.
        if(s.size != stanfordTrees.size) {
          false
        } else {
          for((sentence, tree) <- s zip stanfordTrees) {
            sentence.set(classOf[TreeCoreAnnotations.TreeAnnotation], tree)
          }
          true
        }
      }

    }
  }

  val basicDependencies = 
    new SemanticGraphConverter[ForestView] { 
      // Shares the name "parse" with the constituency converter, so running parse produces this
      // view too.
      val name = "parse"
      val viewName = ViewName.StanfordBasicDependencies
      val dependencies = List("pos")
      // Asks the parser for the original dependency representation rather than universal
      // dependencies.
      override val additionalProperties = Map(
        "parse.originalDependencies" -> "true"
      )
      def viewMaker(annotation : Annotation,
                    constituents : IndexedSeq[Constituent], 
                    relations : IndexedSeq[Relation]) = {
        new ForestView(viewName, annotation, constituents, relations)
      }
      def getGraph(sentence : StanfordCoreMap) = {
        sentence.get(classOf[SemanticGraphCoreAnnotations.BasicDependenciesAnnotation])
      }
    }

  val collapsedDependencies = 
    new SemanticGraphConverter[DAGView] {
      val name = "parse"
      val viewName = ViewName.StanfordCollapsedDependencies
      val dependencies = List("pos")
      override val additionalProperties = Map(
        "parse.originalDependencies" -> "true"
      )
      def viewMaker(annotation : Annotation,
                    constituents : IndexedSeq[Constituent], 
                    relations : IndexedSeq[Relation]) = {
        new DAGView(viewName, annotation, constituents, relations)
      }
      def getGraph(sentence : StanfordCoreMap) = {
        sentence.get(classOf[SemanticGraphCoreAnnotations.CollapsedDependenciesAnnotation])
      }
    }

  val collapsedCCDependencies = 
    new SemanticGraphConverter[DAGView] {
      val name = "parse"
      val viewName = ViewName.StanfordCollapsedCCDependencies
      val dependencies = List("pos")
      override val additionalProperties = Map(
        "parse.originalDependencies" -> "true"
      )
      def viewMaker(annotation : Annotation,
                    constituents : IndexedSeq[Constituent], 
                    relations : IndexedSeq[Relation]) = {
        new DAGView(viewName, annotation, constituents, relations)
      }
      def getGraph(sentence : StanfordCoreMap) = {
        sentence.get(classOf[SemanticGraphCoreAnnotations.CollapsedCCProcessedDependenciesAnnotation])
      }
    }

  val universalDependencies = 
    new SemanticGraphConverter[ForestView] { 
      // Reads the same basic-dependencies key as basicDependencies, but under the depparse
      // annotator and without the originalDependencies property.
      val name = "depparse"
      val viewName = ViewName.StanfordUniversalDependencies
      val dependencies = List("pos")
      def viewMaker(annotation : Annotation,
                    constituents : IndexedSeq[Constituent], 
                    relations : IndexedSeq[Relation]) = {
        new ForestView(viewName, annotation, constituents, relations)
      }
      def getGraph(sentence : StanfordCoreMap) = {
        sentence.get(classOf[SemanticGraphCoreAnnotations.BasicDependenciesAnnotation])
      }
    }
  
  val coref = new StanfordConverter[ClusterView] {
    def make(annotation : Annotation, 
             doc : StanfordAnnotation) : ClusterView = {
      val clusters = 
        doc.get(classOf[CorefCoreAnnotations.CorefChainAnnotation])
      val viewName = ViewName.StanfordCoref
      def asConstituent(mention : CorefChain.CorefMention) : Constituent = {
        // CoreNLP mention start and end indices are 1-based within a sentence, end exclusive, and
        // sentNum is 1-based: startIndex 2, endIndex 4 in a sentence starting at token 0 gives
        // Span(1, 3).
        val start = mention.startIndex - 1
        val end = mention.endIndex - 1
        val headId = mention.headIndex
        val sentenceId = mention.sentNum
        val sentenceStart = annotation.sentences(sentenceId-1).span.start
        new Constituent(annotation, WordstockSpan(start + sentenceStart, 
                                                  end + sentenceStart), 
                        viewName, "Mention") {
          // The head is overridden with the mention's head word converted to a document-wide
          // index.
          override lazy val head = headId - 1 + sentenceStart
        }
      }
      // One cluster per chain: the representative mention first, then the chain's other mentions
      // in text order, dropping any with the representative's span.
      val constituents = for((chainId, corefChain) <- clusters) yield {
        val canonical = asConstituent(corefChain.getRepresentativeMention())
        val allMentions = corefChain.getMentionsInTextualOrder().view.
                            map(asConstituent).
                            filter(_.span != canonical.span).
                            toVector
        canonical +: allMentions
      }
      new ClusterView(viewName, annotation, constituents.toVector)
    }

    val name = "dcoref"
    val viewName = ViewName.StanfordCoref
    val dependencies = List("pos", "lemma", "ner", "parse")
    def unmake(annotation : Annotation,
               doc : StanfordAnnotation) = {
      // Coreference is never copied back, so requesting it always reruns dcoref.
      false        
    }
  }
  
  /**
   * Views are built and added in this order after a run, and CoreNLP runs the annotators in it, so
   * each converter comes after those in its dependencies.
   */
  val knownTransformers : List[StanfordConverter[_ >: ClusterView with ForestView with TokenLabelView <: View]] = List(
    pos, lemma, ne, gender, 
    parse, basicDependencies, collapsedDependencies, collapsedCCDependencies, universalDependencies,
    coref)

  /**
   * Maps each annotator name to the views it yields; "parse" maps to four views, and all must
   * exist before that name counts as copyable.
   */
  val knownNames : Map[String, List[ViewName]] = {
    knownTransformers.map {
      transformer => 
      transformer.name -> transformer.viewName
    }.groupBy(_._1).mapValues { _.map(_._2) }
  }

  implicit def stanfordAnnotator[T <: View](annotator : StanfordConverter[T]) = {
    Annotator(annotator.viewName) { annotation => 
      // The requested converter's name plus its direct dependencies only; the dependencies of
      // those are not added.
      val annotatorsToAdd = annotator.name :: annotator.dependencies
      val (toCopy, toRun) = annotatorsToAdd.partition {
        // A name is a copy candidate when every view produced under it is already in the
        // annotation.
        case name => knownNames(name).forall(annotation.viewNames.contains(_))
      }
      val core = makeEmptyCoreAnnotation(annotation)
      val viewsToRun = new scala.collection.mutable.HashSet[String]
      viewsToRun ++= toRun
      // A failed copy moves the name to the run set, so CoreNLP recomputes it.
      for(toCopy <- toCopy) {
        if(!copyView(toCopy, annotation, core)) {
          viewsToRun += toCopy
        }
      }
      // When everything was copied, no CoreNLP run happens and the stored view is returned.
      if(!viewsToRun.isEmpty) {
        suppressErr { 
          // Now we just set the annotators property to do exactly what we need to do, in the order
          // of knownTransformers
          val props = new Properties()
          // Runs only the needed annotators, once each: with pos and ner to run the property
          // becomes "pos,ner".
          props.put("annotators", knownTransformers.map(_.name).distinct.filter(viewsToRun).mkString(","))
          // The requested converter's properties go in first, then those of each converter being
          // run; a later put replaces an earlier value for the same key.
          for((k,v) <- annotator.additionalProperties) {
            props.put(k, v)
          }
          for(t <- knownTransformers) {
            if(viewsToRun.contains(t.name)) {
              for((k, v) <- t.additionalProperties) {
                props.put(k, v)
              }              
            }
          }
          // The false argument turns off CoreNLP's requirement check, so prerequisites copied in
          // rather than run do not stop the pipeline.
          val coreNLP = new StanfordCoreNLP(props, false)
          coreNLP.annotate(core)
          // Every converter whose name ran adds its view, so running parse adds all four
          // parse-named views.
          for(t <- knownTransformers) {
            if(viewsToRun.contains(t.name)) {
              val view = t.make(annotation, core)
              annotation += view
            }
          }
          // The requested view is built from the annotated document and returned; if its name was
          // copied rather than run, this rebuilds it from the copied values.
          annotator.make(annotation, core)
        }
      } else {
        annotation(annotator.viewName)
      }
    }
  }

  protected def copyView(ann : String, annotation : Annotation, 
                         core : StanfordAnnotation) : Boolean = {
    // Every converter sharing the name must copy successfully; forall stops at the first failure,
    // and because the dependency converters always return false, "parse" is always rerun.
    knownTransformers.filter { _.name == ann }.forall { 
      _.unmake(annotation, 
              core)
    }
  }
}

object StanfordUtil {
  /**
   * Public entry to the error-suppressing wrapper, since the converter object itself is visible
   * only inside the annotators package.
   */
  def suppressErr[A](f : => A) = ScalaIOUtils.suppressErr(f)
}
