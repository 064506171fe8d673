// Stands in for the Google Knowledge Graph Search API (GET /v1/entities:search), which this machine cannot reach:
// answers `query`, repeated `types` and `limit` from a local file of entities in the API's own JSON form.
package kgsearch

import java.net.{InetSocketAddress, URLDecoder}

import com.sun.net.httpserver.{HttpExchange, HttpServer}
import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.native.JsonMethods.{parse, pretty, render}

object SearchServer {

  /** Serves the entities of `entityFile` (an ItemList whose itemListElement holds the search results) on `port`
    * (0 picks a free one). */
  def start(entityFile: String, port: Int): HttpServer = {
    val items = parse(scala.io.Source.fromFile(entityFile, "UTF-8").mkString) \ "itemListElement" match {
      case JArray(is) => is
      case _ => Nil
    }
    val server = HttpServer.create(new InetSocketAddress("localhost", port), 0)
    server.createContext("/v1/entities:search", (ex: HttpExchange) => {
      val params = Option(ex.getRequestURI.getRawQuery).toSeq.flatMap(_.split("&")).filter(_.nonEmpty).map { p =>
        val (k, v) = p.span(_ != '=')
        URLDecoder.decode(k, "UTF-8") -> URLDecoder.decode(v.drop(1), "UTF-8")
      }
      def all(k: String) = params.collect { case (`k`, v) => v }
      val (status, body) =
        if (all("key").forall(_.isEmpty)) (403, error(403, "The request is missing a valid API key.", "PERMISSION_DENIED"))
        else if (all("query").isEmpty) (400, error(400, "Invalid request: no query given.", "INVALID_ARGUMENT"))
        else (200, search(items, all("query").head, all("types").toSet, all("limit").headOption.fold(20)(_.toInt)))
      val bytes = pretty(render(body)).getBytes("UTF-8")
      ex.getResponseHeaders.set("Content-Type", "application/json; charset=UTF-8")
      ex.sendResponseHeaders(status, bytes.length)
      ex.getResponseBody.write(bytes)
      ex.close()
    })
    server.start()
    server
  }

  private def error(code: Int, message: String, status: String): JValue =
    "error" -> (("code" -> code) ~ ("message" -> message) ~ ("status" -> status))

  /** Entities whose name holds every query word, restricted to those of any of `types` when given; an exact name
    * match keeps its stored score, a partial one gets half of it. Best first, at most `limit`. */
  private def search(items: List[JValue], query: String, types: Set[String], limit: Int): JValue = {
    val words = query.toLowerCase.split("\\s+").filter(_.nonEmpty)
    val found = for {
      item <- items
      JString(name) <- List(item \ "result" \ "name")
      nameWords = name.toLowerCase.split("\\s+").toSet
      if words.nonEmpty && words.forall(nameWords)
      itemTypes = (item \ "result" \ "@type").children.collect { case JString(t) => t }
      if types.isEmpty || itemTypes.exists(types)
      score = (item \ "resultScore") match {
        case JDouble(d) => d
        case JInt(i) => i.toDouble
        case _ => 1.0
      }
    } yield {
      val exact = name.equalsIgnoreCase(query.trim)
      val s = if (exact) score else score / 2
      (if (exact) item else item.replace(List("resultScore"), JDouble(s)), s)
    }
    ("@context" -> (("@vocab" -> "http://schema.org/") ~ ("goog" -> "http://schema.googleapis.com/") ~
      ("EntitySearchResult" -> "goog:EntitySearchResult") ~ ("detailedDescription" -> "goog:detailedDescription") ~
      ("resultScore" -> "goog:resultScore") ~ ("kg" -> "http://g.co/kg"))) ~
      ("@type" -> "ItemList") ~
      ("itemListElement" -> JArray(found.sortBy(-_._2).take(limit).map(_._1)))
  }

  /** Usage: SearchServer ENTITY_FILE [PORT]; serves until stopped. */
  def main(args: Array[String]): Unit = {
    val server = start(args(0), if (args.length > 1) args(1).toInt else 8765)
    println(s"Knowledge Graph search stand-in at http://localhost:${server.getAddress.getPort}/v1/entities:search")
  }
}
