/*
 * Downloads a gzipped paraphrase list for a chosen size and type, loads it once into a local H2
 * database through Slick, and answers yes/no lookups against it. Construction builds the download
 * URL from the version. Unless a marker file exists, it then creates the table and streams every
 * line through makeRow into it. makeRow keeps one ordering of each symmetric pair, so both query
 * methods reorder their arguments the same way before running precompiled existence queries. Each
 * query opens its own connection, blocks for the answer and closes the connection.
 */
package edu.melralia.cs.learnlab.wordstock.utilities

import scala.concurrent.Await
import scala.concurrent.duration.Duration

import scala.io.Source

import slick.driver.H2Driver.api._
import slick.lifted.ProvenShape.proveShapeOf

import edu.melralia.cs.learnlab.utilities.IOUtils._
import edu.melralia.cs.learnlab.utilities.LearnlabConfig
import edu.melralia.cs.learnlab.logging.HasLogging

object PennParaphraseDatabase {

  /**
   * Each size's name is spliced into both the download file name and the cache file name.
   */
  object Sizes {
    sealed trait Size { def name: String ; override def toString = name }
    object S extends Size { val name = "s" }
    object M extends Size { val name = "m" }
    object L extends Size { val name = "l" }
    object XL extends Size { val name = "xl" }
    object XXL extends Size { val name = "xxl" }
    object XXXL extends Size { val name = "xxxl" }
  }

  /**
   * Each type's name is likewise spliced into the download and cache file names.
   */
  object ParaphraseTypes {
    sealed trait ParaphraseType { def name: String ; override def toString = name }
    object LexicalParaphrase extends ParaphraseType { val name = "lexical" }
    object LexicalIdentity extends ParaphraseType { val name = "lexical-self" }
    object OneToMany extends ParaphraseType { val name = "o2m" }
    object ManyToOne extends ParaphraseType { val name = "m2o" }
    object PhrasalParaphrase extends ParaphraseType { val name = "phrasal" }
    object PhrasalIdentity extends ParaphraseType { val name = "phrasal-self" }

    object SyntacticConstituents extends ParaphraseType { val name = "noccg" }
    object SyntacticNonConstituents extends ParaphraseType { val name = "ccg" }
  }

  /**
   * The composite primary key on label, source and target means a repeated triple in the input
   * makes the batch insert fail.
   */
  case class ParaphraseDBEntry(tag: Tag) extends Table[(String, String, String, String, String)](tag, "PARAPHRASE") {
    def constituentLabel    = column[String]("C_LABEL")
    def source              = column[String]("SRC")
    def target              = column[String]("TGT")
    def features            = column[String]("FEATS")
    def alignment           = column[String]("ALIGNMENT")
    def pk = primaryKey("pk", (constituentLabel, source, target))

    // Every table needs a * projection with the same type as the table's type parameter
    def * = (constituentLabel, source, target, features, alignment)
  }
}

class PennParaphraseDatabase(size: PennParaphraseDatabase.Sizes.Size,
                             tpe: PennParaphraseDatabase.ParaphraseTypes.ParaphraseType,
                             version: String = "1.0",
                             cacheLocation: String = "./caches/ppdb") extends HasLogging {


  /****************************************************
   * Construction Utilities                           *
   ****************************************************/
  private val url: String = version match {
    // The base URL comes from configuration, falling back to the given default. For version "1.0",
    // size s and type lexical, the file part is "/ppdb-1.0-s-lexical.gz".
    case "1.0" => composePPDB1URL(version, size.name, tpe.name)
    case "2.0" => composePPDB2URL(version, size.name, tpe.name)
    // Any other version string makes construction throw before anything is downloaded.
    case _ => throw new RuntimeException("unrecognized PPDB version: " + version) 
  }

  // Doesn't include suffix, since H2 appends on .mv.db
  private val dbFile = s"$cacheLocation/ppdb-${size.name}-${tpe.name}"

  private def composePPDB1URL(v: String, s: String, t: String) =
    LearnlabConfig.string("ppdb.v1.url", s"http://www.cis.upenn.edu/~ccb/ppdb/release-$v") + s"/ppdb-$v-$s-$t.gz"

  private def composePPDB2URL(v: String, s: String, t: String) = 
    // Here v is not used, and the file name always carries "2.0".
    LearnlabConfig.string("ppdb.v2.url", "http://nlpgrid.seas.upenn.edu/PPDB/eng") + s"/ppdb-2.0-$s-$t.gz"

  /****************************************************
   * Actual Database                                  *
   ****************************************************/
  private def db: Database = Database.forURL(s"jdbc:h2:$dbFile", driver = "org.h2.Driver")

  private val paraphrases = TableQuery[PennParaphraseDatabase.ParaphraseDBEntry]

  // Pre-processing step to build the DB from PPDB
  if (!exists(dbFile + ".ident")) {
    log.info("Populating database file for the first time. This may take some time.")
    mkDir(cacheLocation)
    // a file left by an earlier population that failed is started afresh
    new java.io.File(dbFile + ".mv.db").delete()
    withTimer("populating db") {
      import java.util.zip.GZIPInputStream
      import java.net.URL
      import java.io.BufferedInputStream
      val dd = db
      // Decompression happens while reading from the network, so the whole file is never held in
      // memory at once.
      val stream = new GZIPInputStream(new BufferedInputStream(new URL(url).openStream))
      val reader = Source.fromInputStream(stream)
      try {
        // Table creation and the bulk insert are chained into one action, so rows are inserted
        // only after the schema exists.
        val future = dd.run {
          paraphrases.schema.create andThen
          (paraphrases ++= reader.getLines.flatMap(makeRow).toIterable)
        }
        // Waits without limit; a failed download or insert is rethrown here, skipping the marker.
        Await.result(future, Duration.Inf)
        touch(dbFile + ".ident")
      } finally {
        // Runs on failure too, and the exception still propagates afterwards.
        dd.close()
        reader.close()
      }
    }
  }

  /**
   * Fields are separated by "|||". For example, "[NN] ||| car ||| auto ||| f ||| a" is kept
   * because "car" is not below "auto". A line with fewer than five fields throws.
   */
  private def makeRow(line: String): Option[(String, String, String, String, String)] = {
    // split line and clean
    val parts = line.split("\\|\\|\\|").map(_.trim)
    val lhs = parts(0)
    val source = parts(1)
    val target = parts(2)
    val features = parts(3)
    val alignment = parts(4)

    // Ensure that entries are filtered down so that only one representation
    // of symmetrical equivalents is represented (since PPDB contains both): 
    // A paraphrase is skipped if its source is alphabetically less than
    // its target.
    if (source.length == 0 || target.length == 0) None
    else if (source < target) None 
    else Some((lhs, source, target, features, alignment))
  }

  /****************************************************
   * Querying                                         *
   ****************************************************/
  private def isParaphraseInner(constituentLabel: Rep[String], source: Rep[String], target: Rep[String]): Rep[Boolean] = 
    paraphrases.filter(r => {
      (r.constituentLabel === constituentLabel) && 
      (r.source === source) && 
      (r.target === target)
    }).exists

  /**
   * Compiling turns the three arguments into query parameters, so the SQL is built once and
   * reused.
   */
  val isParaphraseCompiled = Compiled(isParaphraseInner _)

  def isParaphrase(constituentLabel: String, source: String, target: String): Boolean = {
    val dd = db
    try {
      // The arguments are put into stored order, so ("auto", "car") is looked up as ("car",
      // "auto").
      val (p1, p2) = if (source < target) (target,source) else (source,target)
      val future = dd.run(isParaphraseCompiled(constituentLabel, p1, p2).result)
      Await.result(future, Duration.Inf)
    } finally dd.close
  }

  private def isParaphraseInnerUnlabeled(source: Rep[String], target: Rep[String]): Rep[Boolean] = 
    paraphrases.filter(r => {
      (r.source === source) && 
      (r.target === target)
    }).exists

  /**
   * Same as the labelled query, except that a row with any constituent label matches.
   */
  val isParaphraseUnlabeledCompiled = Compiled(isParaphraseInnerUnlabeled _)

  def isParaphraseUnlabeled(source: String, target: String): Boolean = {
    val dd = db
    try {
      val (p1, p2) = if (source < target) (target,source) else (source,target)
      val future = dd.run(isParaphraseUnlabeledCompiled(p1, p2).result)
      Await.result(future, Duration.Inf)
    } finally dd.close
  }
}
