/*
 * Memoizes computed values in an LRU map that is shared per cache file, and persists that map to
 * the file. A caller wraps a computation in withCache. On the first lookup for a file, the
 * companion builds the map and preloads any saved entries. After that, each lookup either returns
 * the stored value or runs the computation, stores the result and rewrites the file.
 */
package edu.melralia.cs.learnlab.core.utilities

import java.io.File

import edu.melralia.cs.learnlab.logging._
import edu.melralia.cs.learnlab.utilities.{IOUtils, Utilities}

import scala.collection.mutable

trait HasCache[KeyType,ValueType] {
    def withCache(input : KeyType)(f : => ValueType) : ValueType = HasCache.lookup(this, input, f)

    protected def cacheFile : File
    /**
     * Passed to Utilities.lruCache as the capacity of the in-memory map.
     */
    protected def maxSize : Int = 10000

    // Writes the whole in-memory cache to the cache file
    protected def save(key : KeyType, value : ValueType) : Unit = {
        // The key and value arguments go unused, because lookup calls this after put and the list
        // already contains the new pair.
        IOUtils.saveObject(HasCache.get(this).toList, cacheFile, false)
    }

    protected def load() : Map[KeyType,ValueType] = {
        val loaded = IOUtils.readObject[List[(KeyType,ValueType)]](cacheFile)
        loaded.toMap
    }
}

private[utilities] object HasCache extends HasLogging {
    /**
     * Keyed by File, so trait instances that share a cacheFile share one map. Types are erased to
     * Any here and cast back in get.
     */
    val caches = new mutable.HashMap[File, mutable.Map[Any,Any]]

    def init[K,V](cache : HasCache[K,V]) : Unit = {
        val map = Utilities.lruCache[K,V](cache.maxSize)
        if(cache.cacheFile.exists()) {
            log.info(s"Loading cached file ${cache.cacheFile}")
            val loaded = cache.load()
            loaded.keys.foreach(k => map.put(k, loaded(k)))
            log.info(s"Finished loading ${cache.cacheFile}")
        }
        caches.update(cache.cacheFile, map.asInstanceOf[mutable.Map[Any,Any]])
    }

    /**
     * Throws if init has not yet run for this file, and only lookup ensures that order.
     */
    def get[K,V](cache : HasCache[K,V]) : mutable.Map[K,V] = caches(cache.cacheFile).asInstanceOf[mutable.Map[K,V]]

    def lookup[K,V](cache : HasCache[K,V], k : K, f : =>V) : V = {
        // Locks on the companion object only for the check and init, so each file's map is built
        // once. The get and put that follow run outside the lock.
        synchronized {
            if(!caches.contains(cache.cacheFile)) {
                init(cache)
            }
        }

        get(cache).get(k) match {
            case Some(v) => v
            case None => {
                // f is by-name and is evaluated only on a miss. If it throws, nothing is stored or
                // saved.
                val vv = f
                get(cache).put(k, vv)
                cache.save(k, vv)
                vv
            }
        }
    }
}
