/*
 * Caches a computation on disk. withCheckpoint loads the state when a file already exists at path.
 * Otherwise it evaluates the by-name block, saves that result through the Checkpoint, and returns
 * it.
 */
package edu.melralia.cs.learnlab.experiments

import edu.melralia.cs.learnlab.logging.HasLogging
import java.io.File

trait HasCheckpoints extends HasParameters with HasLogging {
    
    def withCheckpoint[T](checkpoint: Checkpoint[T], path: String)(f: => T): T = {
        val file = new java.io.File(path)
        if(file.exists) {
            log.info(s"Previously saved state found at $path. Loading state from file")
            checkpoint.loadState(file)
        } else {
            val out = f
            log.info(s"Saving state to $path")
            checkpoint.saveState(out, file)
            out
        }
    }

}

trait Checkpoint[T] {
    def saveState(state: T, file: File): Unit
    def loadState(file: File): T
}
