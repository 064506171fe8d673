/*
 * Searches a knowledge graph HTTP endpoint for a text or a parsed constituent and turns the JSON
 * reply into KnowledgeGraphEntry values. The constituent overloads work out a set of schema.org
 * type filters and hand off to the string overloads. Those add the query, and any types, to a
 * shared base request, send it, and pass the reply body to parseResponse. parseResponse pulls out
 * the item list and parseItem reads each item. The companion builds instances either from a key or
 * from a key file in the user's home directory.
 */
package edu.melralia.cs.learnlab.wordstock.utilities

import scalaj.http._
import scala.io.Source
import edu.melralia.cs.learnlab.wordstock.ling._
import edu.melralia.cs.learnlab.wordstock.core._
import edu.melralia.cs.learnlab.wordstock.utilities.Navigators._
import edu.melralia.cs.learnlab.logging._
import org.json4s._
import org.json4s.native.JsonMethods._
import edu.melralia.cs.learnlab.utilities.{IOUtils, LearnlabConfig}

class GoogleKnowledgeGraph(apiKey: String) {
  /**
   * The endpoint comes from configuration, with the public search URL as the fallback.
   */
  val url = LearnlabConfig.string("knowledgegraph.url", "https://kgsearch.googleapis.com/v1/entities:search")
  private implicit val formats = DefaultFormats

  // Set up the base request
  private val baseRequest = Http(url).param("limit","10")
                                     .param("indent","true")
                                     .param("key",apiKey)

  /**
   * scalaj-http's param returns a new request, so baseRequest itself never changes and query
   * parameters do not pile up across calls.
   */
  def apply(string:String):Option[Seq[GoogleKnowledgeGraph.KnowledgeGraphEntry]] = {
    val response:HttpResponse[String] = baseRequest.param("query", string).asString
    parseResponse(response)
  }
  /**
   * If any type is not in SchemaOrgTypes.knownTypes, nothing is sent and the result is None. Each
   * type becomes its own repeated parameter, so Set("Person","Place") sends
   * types=Person&types=Place.
   */
  def apply(string:String, restrictToTypes:Set[String]):Option[Seq[GoogleKnowledgeGraph.KnowledgeGraphEntry]] = {
    val allTypesValid = restrictToTypes.forall(SchemaOrgTypes.knownTypes.contains(_))
    if(allTypesValid) {
      val fullRequest = restrictToTypes.foldLeft(baseRequest.param("query",string))(
                        (r,c) => r.param("types", c))
      val response:HttpResponse[String] = fullRequest.asString
      parseResponse(response)
    } else {
      None
    }
  }
  /**
   * PERSON maps to Person, LOCATION to Place and ORGANIZATION to Organization. Any other
   * named-entity type, a missing one, or a false flag gives an empty set, which leads to an
   * unfiltered search.
   */
  def apply(constituent:Constituent,
            restrictByNamedEntityType:Boolean = true
            ):Option[Seq[GoogleKnowledgeGraph.KnowledgeGraphEntry]] = {
    apply(constituent, (c:Constituent) => {
      if(restrictByNamedEntityType) {
        c.neType match {
          case None => Set[String]()
          case Some(neType) => {
            if(NamedEntityUtils.PERSON == neType) {
              Set("Person")
            } else if(NamedEntityUtils.LOCATION == neType) {
              Set("Place")
            } else if(NamedEntityUtils.ORGANIZATION == neType) {
              Set("Organization")
            } else {
              Set[String]()
            }
          }
        }
      } else {
        Set[String]()
      }
    })
  }
  /**
   * An empty type set goes to the single-argument overload, so it skips the known-type check and
   * sends no types parameter.
   */
  def apply(constituent:Constituent,
            typeGenerator:(Constituent => Set[String])
            ):Option[Seq[GoogleKnowledgeGraph.KnowledgeGraphEntry]] = {
    val string = constituent.rawText
    val types = typeGenerator(constituent)
    if(types.isEmpty) {
      apply(string)
    } else {
      apply(string,types)
    }
  }
  private def parseResponse(response:HttpResponse[String]
                            ):Option[Seq[GoogleKnowledgeGraph.KnowledgeGraphEntry]] = {
    val json = parse(response.body)
    // If there's an error, just return None
    json \ "error" match {
      case JNothing => { /* no error */ }
      case x => return None
    }
    val itemList = (json \ "itemListElement") match {
      case JArray(itemList) => itemList
    }
    // Items that parseItem rejects are dropped by flatMap, so a reply can give Some(empty
    // sequence) instead of None.
    Some(
      itemList.flatMap(parseItem(_)).toSeq
    )
  }
  private def parseItem(item:JValue):Option[GoogleKnowledgeGraph.KnowledgeGraphEntry] = {
    val result = (item \ "result")
    val id = (result \ "@id") match {
      case JString(id) => id
      case _ => return None
    }
    val name:Option[String] = (result \ "name") match {
      case JString(name) => Some(name)
      case _ => None
    }
    val types:Set[String] = (result \ "@type") match {
      case JArray(tpeArray) => {
        // Non-string entries inside @type are skipped by the pattern in the generator.
        val array = for (JString(tpe) <- tpeArray) yield tpe
        array.toSet
      }
    }
    val description:Option[String] = (result \ "description") match {
      case JString(description) => Some(description)
      case _ => None
    }
    // Both the wiki link and the article text come from a single detailedDescription object. If
    // that field is not an object, both are None.
    val (wiki, wikiBody):(Option[String],Option[String]) = (result \ "detailedDescription") match {
      case details:JObject => {
        val wiki = (details \ "url") match {
          case JString(url) => Some(url)
          case _ => None
        }
        val articleBody = (details \ "articleBody") match {
          case JString(body) => Some(body)
          case _ => None
        }
        (wiki,articleBody)
      }
      case _ => (None,None)
    }
    val url:Option[String] = (result \ "url") match {
      case JString(url) => Some(url)
      case _ => None
    }
    // The score can arrive as a JSON double or an integer. For example, an integer 12 becomes
    // 12.0.
    val score = (item \ "resultScore") match {
      case JDouble(score) => score
      case JInt(score) => score.toDouble
    }
    Some(new GoogleKnowledgeGraph.KnowledgeGraphEntry(id, name, types, description, wiki, wikiBody, url, score))
  }
}
object GoogleKnowledgeGraph extends HasLogging {
  case class KnowledgeGraphEntry (
    val id:String,
    val name:Option[String],
    val types:Set[String],
    val description:Option[String],
    val wiki:Option[String],
    val wikiBody:Option[String],
    val url:Option[String],
    val score:Double) {
    override def toString = s"""
        |Id: ${id}
        |Name: ${name}
        |Types: ${types.mkString(" ")}
        |Description: ${description}
        |Wiki: ${wiki}
        |Wikipedia text: ${wikiBody}
        |Offical URL: ${url}
        |Match score: ${score}
      """.stripMargin
  }
  def apply(apiKey:String):GoogleKnowledgeGraph = new GoogleKnowledgeGraph(apiKey)
  /**
   * Reads the first line of the file .googleApiKey in the user.home directory and uses it as the
   * key. If the file is missing, it throws. If the file is empty, getLines.next throws
   * NoSuchElementException.
   */
  def apply():GoogleKnowledgeGraph = {
    val homeDir = System.getProperty("user.home")
    val keysFile = Seq(homeDir,".googleApiKey").mkString(java.io.File.separator)
    if(IOUtils.exists(keysFile)) {
      val key = Source.fromFile(keysFile).getLines.next
      apply(key)
    } else {
      throw new Exception(s"Keys file ($keysFile) with the google API key not found.")
    }
  }
}
