/*
 * Stores a model as a directory of three fixed file names, so save and the File constructor must
 * use the same names.
 */
package edu.melralia.cs.learnlab.core.learning

import java.io.File
import edu.melralia.cs.learnlab.core.algebra.Vector
import edu.melralia.cs.learnlab.core.features.Lexicon

// A Model backed by a weight vector and its feature and label lexicons

class VectorModel(val vector: Vector, val lexicon: Lexicon, val labelLexicon: Lexicon) extends Model {
  def this(file: File) = this(Vector.load(new File(file, "weights.gz")), new Lexicon(new File(file, "feature.lexicon")), new Lexicon(new File(file, "label.lexicon")))
  override def save(file: File) {
    file.mkdirs()
    vector.serialize(new File(file, "weights.gz"))
    lexicon.save(new File(file, "feature.lexicon"))
    labelLexicon.save(new File(file, "label.lexicon"))
  }
  /**
   * Only the vector is cloned; the same lexicon references are passed to the copy.
   */
  override def cloneModel = new VectorModel(vector.cloneVector, lexicon, labelLexicon)
}
