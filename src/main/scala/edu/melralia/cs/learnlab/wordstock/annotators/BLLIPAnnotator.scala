package edu.melralia.cs.learnlab.wordstock.annotators

import java.io._

import edu.melralia.cs.learnlab.logging._
import scalaj.http._

import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.native.JsonMethods._

import sys.process._

import edu.melralia.cs.learnlab.wordstock.core._
import edu.melralia.cs.learnlab.wordstock.utilities.{Tree, Trees}

object BLLIPAnnotator extends HasLogging {
  /**
   * Run as plain command names, so they must be on the PATH of the JVM process.
   */
  val python = "python3"
  val pip = "pip3"

  /**
    * We'll use one parser per model. Each parser will launch as a server on its own
    * port, and we'll communicate to it using HTTP.
    *
    * We'll keep track of which ports have been used by incrementing a counter. If we pass
    * our max value of ports before managing to successfully launch a parse server, we
    * reset the counter to the lower bound and keep incrementing.
    *
    * We started scanning at 10010 and stopped going above 20010 arbitrarily.
    */

  private val startPortScan: Int = 10010
  private val maxPortToTry: Int = 20010
  private var nextPort: Int = startPortScan

  case class ParserInfo(
    modelName: String,
    posView: ViewName,
    parseView: ViewName,
    fusedPOSView: ViewName,
    fusedParseView: ViewName
  ) {
    def unloadParser(): Unit = {
      server.killParseServer(serverProcess)
    }

    /**
     * Lazy, so no port is taken and no Python process starts until one of the four annotators
     * below first runs or unloadParser is called.
     */
    private lazy val (server: ParseServer, serverProcess: Process) = {
      def makeServer(): ParseServer = {
        try {
          val port = nextPort
          // The port is advanced before the server is built, so a port whose construction throws
          // is skipped on the retry.
          nextPort += 1
          new ParseServer(this, port)
        } catch {
          // If we've reached the max allowable port, then start again at the bottom of the port range.
          case _: Throwable => {
            // The reset happens only once the counter passes maxPortToTry, so 20010 itself is
            // still tried.
            if (nextPort > maxPortToTry) { nextPort = startPortScan }
            // Any Throwable retries with the next port, with no limit on attempts.
            makeServer()
          }
        }
      }
      val server = makeServer()
      val process = server.launchParseServer()
      (server, process)
    }

    /* Annotators that we can run */

    val parse = Annotator(parseView) { annotation =>
      // Each annotator reparses the whole annotation and rewrites all four views, then returns
      // only its own.
      server.parseAnnotation(annotation)
      annotation(parseView)
    }

    val pos = Annotator(posView) { annotation =>
      server.parseAnnotation(annotation)
      annotation(posView)
    }

    val fusedParse = Annotator(fusedParseView) { annotation =>
      server.parseAnnotation(annotation)
      annotation(fusedParseView)
    }

    val fusedPOS = Annotator(fusedPOSView) { annotation =>
      server.parseAnnotation(annotation)
      annotation(fusedPOSView)
    }
  }

  class ParseServer(parserRecord: ParserInfo, port: Int) {

    /* Text of the on-the-fly server we'll run in python. It launches a
     * RerankingParser, and communicates with json objects. We need it
     * to communicate with json because that the most convenient way
     * to pass an array of strings to the parser and get back
     * multiple output strings.
     */
    // TODO Clean up the unicode nonsense, which is a minor hack
    val bestTreeName = "best"
    val bestFusedTreeName = "fused_best"
    /**
     * The script sends this key, with value 'true', when the parser returns no trees for a
     * sentence.
     */
    val empty = "empty"
    val parseServer = s"""
       |from bottle import post, request, run
       |import json
       |from bllipparser import RerankingParser
       |import sys
       |
       |model = '${parserRecord.modelName}'
       |p = $port
       |parser = RerankingParser.fetch_and_load(model, verbose=True)
       |
       |@post('/parse')
       |def do_parse():
       |    tokens_json = request.forms.tokens # instead of forms['tokens'], which will screw up unicode!
       |    tokens = json.loads(tokens_json)
       |    nbest_list = parser.parse(tokens)
       |
       |    if len(nbest_list) == 0:
       |        return json.dumps({'$empty' : 'true'})
       |    else:
       |        best = nbest_list[0].ptb_parse.pretty_string()
       |        fused = nbest_list.fuse().pretty_string()
       |        return json.dumps({'$bestTreeName': best, '$bestFusedTreeName': fused}, ensure_ascii = False)
       |
       |run(host='localhost', port=p, debug=True)
       |
    """.stripMargin

    // Launch the python code as a separate process
    def launchParseServer(): Process = {
      val tmpFile = File.createTempFile("bllip", ".py")
      val out = new PrintWriter(tmpFile)
      out.println(parseServer)
      out.close()

      // Install the needed python modules
      s"$pip install --user bottle".!
      // The install runs on every launch and its exit code is discarded, so a failed install shows
      // up only as the readiness loop never finishing.
      s"$pip install --user bllipparser".!

      // run returns at once without waiting for the script, so readiness is checked by polling
      // below.
      val parser = (s"$python $tmpFile" run ProcessLogger(
        out => log.debug(out),
        err => log.warn(err)))

      // Connect to server, and ask for a parse of a very simple sentence.
      // Repeatedly attempt this until we succeed in order to make sure the
      // server has time to launch and load the model. Throw away the result.

      withTimer(s"loading the bllip ${parserRecord.modelName} parse model") {
        var done = false
        // Loops until a parse succeeds, with no limit, so a server that never comes up blocks
        // here.
        while (!done) {
          try {
            parseTokens(List("I", "ate", "."))
            done = true
          } catch {
            // Any failure, whether refused connection, bad body or model still loading, counts as
            // not ready yet.
            case _: Throwable => done = false
          }
        }
      }

      log.info(s"Launched the bllip parser server for ${parserRecord.modelName} with port $port")

      // Register shutdown hook
      // This should always work, but we'll ignore any possible errno, as we'll be shutting down anyway.
      scala.sys.addShutdownHook {
        try {
          parser.destroy()
          tmpFile.delete()
        } catch {
          case _: Throwable => Unit
        }
      }

      parser
    }

    def killParseServer(parser: Process): Unit = {
      parser.destroy()
    }

    /* For a single string, send it to the parser server, and get a back a jsonString */

    // TODO This should throw a more informative error when the server isn't available yet.
    def parseTokens(tokens: List[String]): Map[String, String] = {
      // For List("I", "ate", ".") this renders ["I","ate","."], which the script reads back from
      // the tokens form field.
      val jsonTokens = compact(render(tokens))
      // TODO Add a timeout parameter.
      val in = Http(s"http://localhost:$port/parse")
        .postForm(Seq("tokens" -> jsonTokens))
        .asString.body

      val jsonOutput = try {
        parse(in)
      } catch {
        case _: Throwable => log.error(s"Unable to read BLLIP parser output as json: $in, json input sent to parse server: $jsonTokens")
      }

      // We'll return a map from each key to its string value
      jsonOutput match {
        // Every value must be a JString; the empty marker is sent as the string 'true' so it also
        // passes.
        case JObject(pairs) => pairs.map { x =>
          x match {
            case (key, JString(value)) => (key -> value)
            case somethingElse => throw new Exception(s"Invalid state! Expecting a key-value pair. Found $somethingElse")
          }
        }.toMap
      }
    }

    /* Functions for converting ptb syntax to a form that fits our annotation.
     */

    /* Get POS tags from a parse tree */
    // TODO This should probably be a general function in Tree
    def posFromParse(tree: Tree[String]): Seq[String] = {
      // A leaf's parent is its preterminal, whose label is the POS tag; a leaf with no parent is
      // dropped.
      tree.leaves.flatMap(_.parent).map(_.label)
    }

    /* Get the POS tags from a set of trees, in the CharacterSpan format for
     * a single sentence dependency that we want.
     */
    def posFromForest(annotation: Annotation, trees: IndexedSeq[(Int, Tree[String])]):
        IndexedSeq[(Int, String)] = {
      trees.flatMap {
        case (sentenceId, tree) => {
          val tags = posFromParse(tree)
          // get the characterOffset relative to the document, not just the sentence
          val sentenceStart = annotation.sentences(sentenceId).span.start

          // make things line up by moving relative to the start of the sentence
          (sentenceStart until (sentenceStart + tags.length)) zip tags
        }
      }
    }

    /* Run the parser and add annotation. Get all four views (pos, parse, fused pos,
     * fused parse) at once, since that requires only one call to the server.
     */
    def parseAnnotation(annotation: Annotation) {
      // be sure to make things line up (hence, sort)
      val sentenceTrees = for {
        // Sorted by startSentenceId so trees and tags come out in sentence order.
        sentence <- annotation.sentences.sortBy(_.startSentenceId)
        sentenceId = sentence.startSentenceId
        parseInfo = parseTokens(sentence.tokens.toList)

        // For whatever reason (I'm looking at you, (, char), the parser will occasionally return back empty
        // set of trees. We won't include that sentence in our representation
        // TODO Maybe add an empty tree instead?
        if !parseInfo.contains(empty)
        // TODO clean up the names of this
        bestParse = Trees.tree(parseInfo(bestTreeName))
        // Both trees come from the same server reply, so each sentence costs one HTTP call.
        bestFusedParse = Trees.tree(parseInfo(bestFusedTreeName))
      } yield (sentenceId, bestParse, bestFusedParse)

      // Sentences the server reported as empty are already filtered out, so both lists have the
      // same ids in the same order.
      val bestTrees = sentenceTrees.map { case (id, best, _) => (id, best) }
      val bestFusedTrees = sentenceTrees.map { case (id, _, fused) => (id, fused) }

      val bestPOSTags = posFromForest(annotation, bestTrees)
      val bestFusedPOSTags = posFromForest(annotation, bestFusedTrees)

      // All four views are written on every call, whichever annotator triggered it.
      annotation += new TokenLabelView(parserRecord.posView, annotation, bestPOSTags)
      annotation += ForestView.fromSExpressions(parserRecord.parseView, annotation, bestTrees.toMap)

      annotation += new TokenLabelView(parserRecord.fusedPOSView, annotation, bestFusedPOSTags)
      annotation += ForestView.fromSExpressions(parserRecord.fusedParseView, annotation, bestFusedTrees.toMap)
    }
  }

  val ontonotesWSJ = ParserInfo(
    modelName = "OntoNotes-WSJ",
    posView = ViewName.BLLIPOntonotesWSJPOS,
    parseView = ViewName.BLLIPOntonotesWSJFullParse,
    fusedPOSView = ViewName.BLLIPOntonotesWSJFusedPOS,
    fusedParseView = ViewName.BLLIPOntonotesWSJFusedFullParse
  )
  val genia = ParserInfo(
    modelName = "GENIA+PubMed",
    posView = ViewName.BLLIPGeniaPOS,
    parseView = ViewName.BLLIPGeniaFullParse,
    fusedPOSView = ViewName.BLLIPGeniaFusedPOS,
    fusedParseView = ViewName.BLLIPGeniaFusedFullParse
  )
  val wsj = ParserInfo(
    modelName = "WSJ",
    posView = ViewName.BLLIPWSJPOS,
    parseView = ViewName.BLLIPWSJFullParse,
    fusedPOSView = ViewName.BLLIPWSJFusedPOS,
    fusedParseView = ViewName.BLLIPWSJFusedFullParse
  )
  val webTreebank = ParserInfo(
    modelName = "SANCL2012-Uniform",
    posView = ViewName.BLLIPWebTreebankPOS,
    parseView = ViewName.BLLIPWebTreebankFullParse,
    fusedPOSView = ViewName.BLLIPWebTreebankFusedPOS,
    fusedParseView = ViewName.BLLIPWebTreebankFusedFullParse
  )
  val gigaword = ParserInfo(
    modelName = "WSJ+Gigaword-v2",
    posView = ViewName.BLLIPGigawordPOS,
    parseView = ViewName.BLLIPGigawordFullParse,
    fusedPOSView = ViewName.BLLIPGigawordFusedPOS,
    fusedParseView = ViewName.BLLIPGigawordFusedFullParse
  )
  val wsjPTB3 = ParserInfo(
    modelName = "WSJ-PTB3",
    posView = ViewName.BLLIPWSJPTB3POS,
    parseView = ViewName.BLLIPWSJPTB3FullParse,
    fusedPOSView = ViewName.BLLIPWSJPTB3FusedPOS,
    fusedParseView = ViewName.BLLIPWSJPTB3FusedFullParse
  )
}
