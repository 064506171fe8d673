package edu.melralia.cs.learnlab.wordstock.utilities

import edu.melralia.cs.learnlab.logging.HasLogging
import edu.melralia.cs.learnlab.utilities.{IOUtils, LearnlabConfig}
import org.json4s._
import org.json4s.JsonAST.{JArray, JString}
import org.json4s.native.JsonMethods.parse

import scala.collection.mutable
import scala.collection.mutable.{Map => MutableMap}
import java.io.File

/** A utility to access the schema.org type hierarchy. Can be updated by
  * downloading the tree.jsonld file from schema.org
  * or it'll download a current version if there is no information available
  * locally.
  */
object SchemaOrgTypes extends HasLogging {

  /** A node in the schema.org type hierarchy.
    *
    * @constructor create a new element with the given information
    * @param name The name/label on the element
    * @param id The id, usually a schema.org URI
    * @param description The English language description, as provided by schema.org
    * @param children The subclasses of this node
    */
  case class SchemaOrgElement(name: String, id: String, description: String, children: Seq[SchemaOrgElement]) {
    override def toString(): String =
      s"""
         |Name: $name
         |Id: $id
         |Description: $description
         |Children: ${children.map(_.name).mkString(", ")}
       """.stripMargin

  }

  /** These are used for downloading the most recent schema.org type hierarchy.
    *
    */
  private val url = LearnlabConfig.string("schemaorg.tree.url", "https://schema.org/docs/tree.jsonld")
  /**
   * cacheFile is built from cacheDir once, when this object initializes; reassigning cacheDir
   * afterwards does not move cacheFile.
   */
  var cacheDir = "caches"
  val cacheFile: String = s"$cacheDir${File.separator}schema.org.json"
  def forceUpdateCache(): Unit = {
    log.info(s"Downloading the current type schema from $url")
    IOUtils.mkDir(cacheDir)
    val source = scala.io.Source.fromURL(url)
    try IOUtils.writeLines(new File(cacheFile), gzip = false)(
      source.getLines().toSeq
    ) finally source.close()
  }

  /** Load schema from the cache or initialize the cache by downloading from
    * schema.org.
    */
  private def load() = {
    log.info("Loading schema.org types from local cache")
    // A download happens only when the cache file is missing; an existing cache is reused until
    // forceUpdateCache is called.
    if (!IOUtils.exists(cacheFile)) {
      forceUpdateCache()
    }
    val json = parse(IOUtils.readLines(new File(cacheFile), gzip = false).mkString("\n"))
    val map = mutable.Map[String, SchemaOrgElement]()
    val topNode = readNode(json, map)
    (map.toMap, topNode)
  }

  /** Builds the element for a JSON node and its subtree, recording each element by name. */
  private def readNode(json: org.json4s.JValue, soFar: MutableMap[String, SchemaOrgElement]): SchemaOrgElement = {
    // A node without a string name, @id or description throws a MatchError, aborting the whole
    // load.
    val name = json \ "name" match {
      case JString(n) => n
    }
    val id = json \ "@id" match {
      case JString(i) => i
    }
    val description = json \ "description" match {
      case JString(d) => d
    }
    // A missing or non-array children field makes the node a leaf.
    val children: Seq[SchemaOrgElement] = json \ "children" match {
      case JArray(childrenJson) => childrenJson.map(readNode(_, soFar))
      case _ => Seq()
    }
    val me = SchemaOrgElement(name, id, description, children)
    // Children are recorded before their parent, keyed by name, so when names repeat the node
    // visited last wins.
    soFar(name) = me
    me
  }

  /** Map of the names of all types in the hierarchy to their entries */
  val (knownTypes: Map[String, SchemaOrgElement], topNode: SchemaOrgElement) = load()

}
