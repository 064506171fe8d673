/*
 * Minimal model contract: write to a File and produce a copy through cloneModel.
 */
package edu.melralia.cs.learnlab.core.learning

import java.io.File

trait Model {
  def save(file: File): Unit
  def cloneModel: Model
}
