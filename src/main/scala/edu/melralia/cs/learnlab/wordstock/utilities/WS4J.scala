//wrap word similarity computation package ws4j
//to facilitate the usage of WordNet

package edu.melralia.cs.learnlab.wordstock.utilities

import scala.collection.mutable.Map
import scala.collection.JavaConversions._

import edu.cmu.lti.ws4j._
import edu.cmu.lti.ws4j.impl._

import edu.melralia.cs.learnlab.wordstock.core._
import Navigators._

import edu.cmu.lti.lexical_db.NictWordNet

import scala.io.Source
import java.io.File
import java.io.FileWriter

object WS4J {
  private val cachePath = "ws4j.cache"

  private lazy val cache: Map[(String, String), Array[Double]] = load()

  private lazy val db = new NictWordNet()
  private lazy val calculators: scala.collection.immutable.Seq[(String, RelatednessCalculator)] = {
    val hirst = new HirstStOnge(db);
    val leacock = new LeacockChodorow(db);
    val lesk = new Lesk(db);
    val wu = new WuPalmer(db);
    val res = new Resnik(db);
    val jiang = new JiangConrath(db);
    val lin = new Lin(db);
    val path = new Path(db);
    scala.collection.immutable.Seq[(String, RelatednessCalculator)](
        ("Hirst", hirst), ("Leacock", leacock), ("Lesk", lesk), ("Wu", wu),
        ("Resnik", res), ("Jiang", jiang), ("Lin", lin), ("Path", path)
        )
  }
  
  private def load(): Map[(String, String), Array[Double]] = {
    val cache = scala.collection.mutable.Map[(String, String), Array[Double]]()
    val r = "\\s+".r //match one or more whitespaces

    println("loading ws4j cache...")
    val f = new File(cachePath)
    if (!f.exists()) {
      // An empty file lets the read below proceed with zero entries.
      f.createNewFile() //if the cache file doesn't exist, make one
    }
    val source = Source.fromFile(cachePath)
    for (
        (line, i) <- source.getLines().zipWithIndex
    ) {
      val tokens = r.split(line)
      if (tokens.size == 0) {
        //blank line? skip
      } else {
        // Two key words plus eight scores; a key word containing whitespace would split into extra
        // tokens and fail here.
        assert(tokens.size == 10) //one blank space separated key pair and eight similarity scores
      
        val key = (tokens(0), tokens(1))
        val sims = tokens.slice(2, tokens.size).map(_.toDouble)
        cache += (key -> sims)
      }
    }
    source.close()
    println("ws4j cache loaded! " + cache.size + " entries found!")
    cache
  }

  def writeback() {
    println("writing back to ws4j cache file...")
    // FileWriter truncates the file, so the whole in-memory cache is rewritten; new entries are
    // lost unless this runs.
    val outFile = new FileWriter(cachePath)
    for (cached <- cache) {
      val ((k1, k2), (sims)) = cached
      outFile.write(k1 + " " + k2 + " " +
          sims(0) + " " + sims(1) + " " +
          sims(2) + " " + sims(3) + " " +
          sims(4) + " " + sims(5) + " " +
          sims(6) + " " + sims(7) + "\r\n")
    }
    outFile.close()
    println("ws4j cache has been written back!")
  }

  //result keys: Hirst, Leacock, Lesk, Wu, Resnik, Jiang, Lin, Path
  def apply(c1: Constituent, c2: Constituent): scala.collection.immutable.Map[String, Double] = {
    // Lowercase and trim so differently cased words share one cache key.
    val tok1 = c1.headWord.tokenizedSurfaceString.toLowerCase().trim
    val tok2 = c2.headWord.tokenizedSurfaceString.toLowerCase().trim
   
    val map = scala.collection.mutable.Map[String, Double]()
    if (cache.contains((tok1, tok2))) {
      val cached = cache((tok1, tok2))
      assert(cached.size == 8)
      for ((sim, i) <- cached.zipWithIndex) {
        // Scores are cached in calculators order, so index i maps back to its measure name;
        // reordering calculators would mislabel existing cache rows.
        map += (calculators(i)._1 -> sim)
      }
    } else {
      val cached = scala.collection.mutable.ArrayBuffer[Double]()
      for ((name, calculator) <- calculators) {
        val sim = calculator.calcRelatednessOfWords(tok1, tok2)
        //clamp unpredictably huge similarity values
        val fixed = if (sim >= 1000000.0) 10.0 else sim
        map += (name -> fixed)
        cached += fixed
      }
      // Keys are ordered pairs, so (a, b) and (b, a) are computed and stored separately.
      cache += ((tok1, tok2) -> cached.toArray)
    }
  
    map.toMap
  }
}
