/*
 * Reads typed settings from three places, in precedence order: JVM system properties, then
 * learnlab.conf in the working directory, then the caller's default, and builds cache, data and
 * experiment paths plus a shared random generator from them.
 */
package edu.melralia.cs.learnlab.utilities

import java.io._
import scala.util.Random
import com.typesafe.config.{ConfigFactory, Config}

trait HasConfig {

  val configFile = "learnlab.conf"

  /**
   * The file is parsed once, on first access, and a missing file gives None.
   */
  lazy val config:Option[Config] = {
    val file = new File(configFile)
    if (file.exists()) {
      Some(ConfigFactory.parseFile(new File(configFile)).resolve())
    } else {
      None
    }
  }

  /** System properties take precedence over the config file, which takes precedence over the default. */
  def read[T](key:String, default: =>T, fromConfig:Config=>T, fromString:String=>T):T = sys.props.get(key) match {
    case Some(v) => fromString(v)
    case None => config match {
      case Some(c) => if (c.hasPath(key)) {
        fromConfig(c)
      } else {
        default
      }
      case None => default
    }
  }

  def boolean(key:String, default: =>Boolean): Boolean = read(key, default, _.getBoolean(key), _.toBoolean)
  def string(key:String, default: =>String): String = read(key, default, _.getString(key), (s: String) => s)
  def int(key:String, default: =>Int): Int = read(key, default, _.getInt(key), _.toInt)
  def double(key:String, default: =>Double): Double = read(key, default, _.getDouble(key), _.toDouble)

  lazy val cacheDirectoryRoot = string("cache.dir", "caches")
  def cacheDirectory(name:String) = {
    // Runs of whitespace become one underscore, so "my run" gives caches/my_run, and the directory
    // is created before it is returned.
    val dir = cacheDirectoryRoot + File.separator + name.replaceAll("\\s+", "_")
    IOUtils.ensureDir(dir)
    dir
  }
  lazy val enableCache        = boolean("cache.enable", true)

  lazy val rootDataDirectory  = string("data.root", "data")
  lazy val experimentDirectory = string("expt.dir", "experiments")

  /**
   * The seed defaults to 0, so runs repeat the same sequence unless expt.random.seed is set.
   */
  implicit lazy val random    = new Random(int ("expt.random.seed", 0))

}
