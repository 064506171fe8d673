package edu.melralia.cs.learnlab.wordstock.datasets
import edu.melralia.cs.learnlab.wordstock.core.ViewName

/**
 * Reads the data from the CoNLL 2000 shared task about chunking.
 */
class CoNLL2000Reader (val file: String, val name: String)
    extends ColumnFormatReader {
  import ColumnFormatReader._
  val tokensColumnId = 0
  /**
   * Column 1 holds per-token POS tags; column 2 holds BIO chunk labels.
   */
  def viewGenerators 
    = Seq(TokenLabelViewGenerator(1, ViewName.GoldPOS),
	  BIOSpanLabelViewGenerator(2, ViewName.GoldChunks))
}
