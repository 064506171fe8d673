/*
 * Converts an Annotation to and from compact JSON text, and to and from GZIP-compressed UTF-8
 * bytes, through four implicit wrapper classes. On the way out, each view named by the annotation
 * is written with a type tag: cluster views as arrays of member constituents, and all other views
 * as a constituent list plus relations that refer to constituents by their position in that list.
 * On the way in, the Annotation is built from its text and tokens first, and then each view is
 * rebuilt against it and added. The byte forms wrap the JSON forms: toBytes compresses toJson, and
 * the byte toAnnotation inflates the data and then calls the string toAnnotation.
 */
package edu.melralia.cs.learnlab.wordstock.io
import edu.melralia.cs.learnlab.wordstock.core._

/**
  * Provides methods for serializing Annotation objects.
  */
object AnnotationIO {
  import org.json4s._
  import org.json4s.JsonDSL._
  import org.json4s.native.JsonMethods._
  import java.util.zip.{GZIPInputStream, GZIPOutputStream}
  import java.io.{ByteArrayInputStream, ByteArrayOutputStream}

  // identifiers for different types of Views present in a Annotation
  private val TOKEN_LABEL_VIEW = "token-label"
  private val SPAN_LABEL_VIEW = "span-label"
  private val FOREST_VIEW = "forest"
  private val DAG_VIEW = "dag"
  private val CLUSTER_VIEW = "cluster"
  private val GENERIC_VIEW = "generic"

  /**
   * The extract calls in JsonToAnnotation need these formats in implicit scope.
   */
  private implicit val formats = DefaultFormats

  /**
    * Annotation to Json serialization.
    */
  implicit class AnnotationToJson(annotation: Annotation) {
    /**
      * Returns a JSON representation of this annotation.
      */
    lazy val toJson: String = {
      val json =
        ("annotation" ->
          ("id" -> annotation.id) ~
          ("rawText" -> annotation.rawText) ~
          ("tokenizedSentences" -> annotation.tokenizedSentences) ~
          ("tokenizer" -> annotation.tokenizerName) ~
          // A mapping given by the tokenizer is kept as is; without one, loading recomputes it.
          ("tokenToCharacterMapping" ->
            annotation.tokenToCharacterMapping.map(_.map(_.map(s => List(s.start, s.end))))) ~
          ("views" -> annotation.viewNames.toList.map(v => toJson(annotation(v))))
        )
      // compact renders without whitespace.
      compact(render(json))
    }

    // Returns a json serialization of a view.
    private def toJson(view: View): JObject = {
      val viewName = view.viewName
      // Cases are tried in order, so a view matching several types gets the first tag; the last
      // case catches every other View as generic.
      val viewType = view match {
        case _: TokenLabelView => TOKEN_LABEL_VIEW
        case _: SpanLabelView => SPAN_LABEL_VIEW
        case _: ForestView => FOREST_VIEW
        case _: DAGView => DAG_VIEW
        case _: ClusterView => CLUSTER_VIEW
        case _: View => GENERIC_VIEW
      }

      val viewInfo = ("name" -> viewName.name) ~ ("annotator" -> viewName.annotator) ~ ("type" -> viewType)

      // Cluster views write no constituents or relations: each representative yields one JSON
      // array holding that cluster's members.
      if (viewType == CLUSTER_VIEW) {
        val corefView = view.asInstanceOf[ClusterView]

        val canonical = corefView.representatives
        val clusters = canonical.map{ c =>
            JArray(corefView.clusterMembers(c).map(m => toJson(m)).toList)
        }

        viewInfo ~
        ("clusters" -> clusters)
      } else {
        // Relations point at constituents by their index in this list, e.g. constituents [a, b]
        // with a relation a→b give source 0 and target 1. Equal constituents would collapse to one
        // key, which the assert rejects.
        val cMap = view.constituents.zipWithIndex.toMap
        assert(cMap.size == view.constituents.size)

        val cInfo = view.constituents.map(c => toJson(c))
        val rInfo = view.relations.map(r => toJson(r, cMap))

        viewInfo ~
        ("constituents" -> cInfo) ~
        ("relations" -> rInfo)
      }
    }

    // Returns a json serialization of a constituent.
    private def toJson(c: Constituent): JObject = {
      val cId = ("span" -> List(c.span.start, c.span.end)) ~ ("label" -> c.label)
      // The attributes field is left out when empty, and the loader then adds none.
      var cData = cId
      if(! c.attributes.isEmpty)
        cData = cData ~ ("attributes" -> c.attributes)
      c match {
        // A score is written only for ScoredConstituent, and the loader rebuilds that class only
        // when it finds a double score.
        case con: ScoredConstituent => (cData ~ ("score" -> con.score))
        case _: Constituent => cData
      }
    }

    // Returns a json serialization of a relation.
    private def toJson(r: Relation, cMap: Map[Constituent, Int]): JObject = {
      // cMap(...) throws NoSuchElementException if an endpoint is not among this view's
      // constituents.
      val rData = ("source" -> cMap(r.source)) ~ ("target" -> cMap(r.target)) ~ ("label" -> r.label)
      r match {
        case rel: ScoredRelation => rData ~ ("score" -> rel.score)
        case _: Relation => rData
      }
    }
  }

  /**
    * Json to annotation deserialization.
    */
  implicit class JsonToAnnotation(string: String) {
    /**
      * Creates an Annotation object from the json serialization.
      */
    lazy val toAnnotation: Annotation = {
      // All fields are read from under the top-level "annotation" key that toJson writes.
      val json = parse(string) \ "annotation"

      val id = (json \ "id").extract[String]
      val rawText = (json \ "rawText").extract[String]
      val tokenizedSentences = (json \ "tokenizedSentences").extract[Array[Array[String]]].map(_.toVector).toVector
      val tokenizer = (json \ "tokenizer").extract[String]
      // A missing mapping becomes None through toOption. Otherwise each [start, end] pair becomes
      // a Span, e.g. [0, 5] gives Span(0, 5).
      val mapping = (json \ "tokenToCharacterMapping").toOption
        .map(_.extract[Vector[Vector[List[Int]]]].map(_.map(p => Span(p(0), p(1)))))

      // The Annotation must exist before the views, because every view and constituent is built
      // with a reference to it.
      val annotation = new Annotation(id, rawText, tokenizedSentences, tokenizer, mapping)

      // This pattern, like the JString patterns below, throws MatchError if the field is missing
      // or has another JSON type.
      val JArray(views) = json \ "views"
      for (view <- views)
        annotation += toView(annotation, view)

      annotation
    }

    // Creates a view from its json representation
    def toView(annotation: Annotation, viewJson: JValue): View = {
      val JString(name) = viewJson \ "name"
      val JString(annotator) = viewJson \ "annotator"
      val viewName = ViewName(name, annotator)
      val JString(viewType) = viewJson \ "type"

      // Each cluster must be a JSON array of constituents; any other element raises a
      // RuntimeException.
      if (viewType == CLUSTER_VIEW) {
        val JArray(clustersJSON) = (viewJson \ "clusters")
        val clusters = for (cluster <- clustersJSON) yield {
          cluster match {
            case JArray(cs) =>
              cs.map(c => makeConstituent(annotation, viewName, c)).toIndexedSeq
            case _ => throw new RuntimeException(s"Unexpected json object: $cluster")
          }
        }
        new ClusterView(viewName, annotation, clusters.toIndexedSeq)
      } else {
        val JArray(cs) = (viewJson \ "constituents")
        val JArray(rs) = (viewJson \ "relations")
        val (constituents, relations) = viewElements(cs.toVector, rs.toVector, annotation, viewName)

        // A type string not listed here throws MatchError. Token-label views keep only each
        // constituent's start position, while span-label views keep the whole span.
        viewType match {
          case TOKEN_LABEL_VIEW =>
            new TokenLabelView(
            viewName,
            annotation,
            constituents.map{c => (c.span.start, c.label)},
            constituents.map{c => (c.span.start, c.attributes.toMap)}
          )

          case SPAN_LABEL_VIEW =>
            new SpanLabelView(
              viewName,
              annotation,
              constituents.map{c => (c.span, c.label)},
              constituents.map{c => (c.span, c.attributes.toMap)}
            )

          case FOREST_VIEW =>
            new ForestView(viewName, annotation, constituents, relations)

          case DAG_VIEW =>
            new DAGView(viewName, annotation, constituents, relations)

          case GENERIC_VIEW =>
            new GenericView(viewName, annotation, constituents, relations)
        }
      }
    }

    // Extracts a collection of Constituents and Relations from the json elements.
    def viewElements(cs: IndexedSeq[JValue], rs: IndexedSeq[JValue],
      annotation: Annotation, viewName: ViewName):
    (IndexedSeq[Constituent], IndexedSeq[Relation]) = {

      // Constituents are built first, in file order, so that relation indices can select them.
      val constituents = for (c <- cs) yield makeConstituent(annotation, viewName, c)

      val relations = for (r <- rs) yield {
        val JInt(sourceId) = r \ "source"
        val JInt(targetId) = r \ "target"
        val JString(label) = r \ "label"
        // An index outside the constituent list throws.
        val src = constituents(sourceId.toInt)
        val target = constituents(targetId.toInt)
        (r \ "score") match {
          case JDouble(score) => new ScoredRelation(src, target, label, score)
          case _ => new Relation(src, target, label)
        }
      }

      (constituents, relations)
    }

    // Returns a constituent object based on its json representation
    def makeConstituent(annotation: Annotation, viewName: ViewName, c: JValue): Constituent = {
      // A span is read as a two-element [start, end] array of integers.
      val JArray(s) = c \ "span"
      val JInt(start) = s.head
      val JInt(end) = s(1)
      val span = Span(start.toInt, end.toInt)
      val JString(label) = c \ "label"

      val constituent =
        (c \ "score") match {
          case JDouble(score) =>
            new ScoredConstituent(annotation, span, viewName, label, score)
          case _ =>
            new Constituent(annotation, span, viewName, label)
          }

      (c \ "attributes") match {
        case JArray(jObjects) => {
          for (JObject(obj) <- jObjects) {
            for (pair <- obj; key = pair._1; JString(value) = pair._2)
              constituent.attributes(key) = value
          }
        }
        case _ => ()
      }

      constituent
    }
  }

  /**
    * Annotation to byte array serialization.
    */
  implicit class AnnotationToBytes(annotation: Annotation) {
    /**
      * Returns GZIP compressed JSON serialization of this annotation.
      */
    lazy val toBytes: Array[Byte] = {
      val json = annotation.toJson
      // The initial capacity is the character count of the JSON, and the stream grows if more room
      // is needed.
      val os = new ByteArrayOutputStream(json.size)
      val gos = new GZIPOutputStream(os)
      gos.write(json.getBytes("UTF-8"))
      // close writes the GZIP trailer, so it must come before toByteArray or the output would be
      // incomplete.
      gos.close()
      val compressed = os.toByteArray
      os.close()
      compressed
    }
  }

  /**
    * Byte array to Annotation deserialization.
    */
  implicit class ByteArrayToAnnotation(bytes: Array[Byte]) {
    /**
      * Creates an Annotation object from a GZIP compressed JSON representation.
      */
    lazy val toAnnotation: Annotation = {
      // 32 bytes is used both as the inflater's input buffer size and as the read chunk size.
      val BUFFER_SIZE = 32
      val is = new ByteArrayInputStream(bytes)
      val gis = new GZIPInputStream(is, BUFFER_SIZE)
      // collect all bytes first so multi-byte characters are not split between reads
      val out = new ByteArrayOutputStream()

      val buffer = new Array[Byte](BUFFER_SIZE)
      var bytesRead = gis.read(buffer)
      // read returns -1 only at the end of the compressed data, and a read may return fewer bytes
      // than the buffer holds.
      while (bytesRead != -1) {
        out.write(buffer, 0, bytesRead)
        bytesRead = gis.read(buffer)
      }
      gis.close()
      is.close()
      val json = new String(out.toByteArray, "UTF-8")
      // Decoding goes through the string form, using the JsonToAnnotation conversion.
      json.toAnnotation
    }
  }
}
