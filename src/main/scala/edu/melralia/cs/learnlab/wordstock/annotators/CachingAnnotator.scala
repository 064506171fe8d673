/*
 * Caches annotations in a RocksDB store, keyed by an MD5 hex digest of raw text and tokenizer
 * name. The trait wraps a base annotator. When asked for a view, it first returns the view if the
 * annotation already holds it. Otherwise it merges in any cached copy, and only runs the base
 * annotator if the view is still missing, then saves the whole annotation back. Empty or
 * unreadable cache entries are deleted on load and treated as misses.
 */
package edu.melralia.cs.learnlab.wordstock.annotators

import edu.melralia.cs.learnlab.logging._
import edu.melralia.cs.learnlab.utilities.LearnlabConfig
import edu.melralia.cs.learnlab.wordstock.core.{Annotation, View, ViewName}
import edu.melralia.cs.learnlab.wordstock.io.AnnotationIO.{AnnotationToBytes, ByteArrayToAnnotation}
import org.apache.commons.codec.digest.DigestUtils
import org.rocksdb.{Options, RocksDB}

private[annotators] object CachingAnnotator extends HasLogging {
  /**
   * Lazy, so the database is opened once per JVM on first use. The shutdown hook closes both the
   * handle and its options.
   */
  lazy val db : RocksDB = {
    RocksDB.loadLibrary()
    // the Options class contains a set of configurable DB options
    // that determines the behavior of the database.
    val options = new Options()
      .setCreateIfMissing(true)
    val d = RocksDB.open(options,
      LearnlabConfig.cacheDirectory("annotations")
    )
    sys.addShutdownHook {
      d.close(); options.close()
    }
    d
  }

  def key(a : Annotation) : Array[Byte] = key(a.tokenizerName, a.id, a.rawText)

  // The key must not change across runtime instances, so it is derived
  // from the text and tokenizer name rather than an identity hash code.
  def key(tokenizerName : String, id : String, rawtext : String) : Array[Byte] = {
    // For example, text "Hi" with tokenizer "x" hashes "Hi:x" to a 32-character hex string, whose
    // bytes form the key. The id argument plays no part, so annotations differing only by id share
    // an entry.
    DigestUtils.md5Hex(rawtext + ":" + tokenizerName).getBytes()
  }

  def invalidateCachedAnnotation(a : Annotation) : Boolean = {
    db.delete(key(a))
    // Returns true whether or not an entry existed.
    true
  }

  /**
   * Returns false when nothing is cached. Otherwise it removes the views from the cached copy and
   * rewrites it, leaving the passed-in annotation itself unchanged.
   */
  def invalidateCachedView(annotation : Annotation, viewNames : Set[ViewName]) : Boolean = {
    val cacheKey = key(annotation)
    load(cacheKey) match {
      case None =>
        false
      case Some(foundAnnotation) =>
        viewNames.foreach(foundAnnotation -= _)
        save(foundAnnotation)
        true
    }
  }

  def load(key : Array[Byte]) : Option[Annotation] = {
    val cachedBytes = db.get(key)
    // A null from RocksDB means the key is absent.
    if(cachedBytes == null) None
    else {
      try {
        if(cachedBytes.nonEmpty) {
          Some(cachedBytes.toAnnotation)
        } else {
          log.warn("Deleting empty cache entry")
          db.delete(key)
          None
        }
      } catch {
        case e : Throwable =>
          log.warn(s"Deleting invalid cache entry: ${e.getMessage}")
          db.delete(key)
          None
      }
    }
  }

  def load(tokenizerName : String, id : String, rawText : String) : Option[Annotation] = {
    load(key(tokenizerName, id, rawText))
  }

  def save(a : Annotation) : Unit = {
    db.put(key(a), a.toBytes)
  }
}

trait CachingAnnotator extends Annotator {
  def viewName : ViewName
  def baseAnnotator : Annotator

  def apply(
             a : Annotation
           ) : View = {
    if(!a.viewNames.contains(viewName)) {
      CachingAnnotator.load(a.tokenizerName, a.id, a.rawText) match {
        case Some(backup) =>
          // Merges all cached views into the caller's annotation. The cached copy may still lack
          // this view if another annotator saved it.
          a ++= backup
          if (a.viewNames.contains(viewName)) a(viewName)
          else addView(a)
        case None =>
          addView(a)
      }
    } else {
      a(viewName)
    }
  }

  def addView(annotation : Annotation) : View = {
    // Saving afterward stores every view the annotation holds, including ones added by other
    // annotators. The assert guards against a base annotator that produces a different view.
    annotation += baseAnnotator
    assert(annotation.viewNames.contains(viewName), "The base annotator does not produce the required view!")
    CachingAnnotator.save(annotation)
    annotation(viewName)
  }
}
