package edu.melralia.cs.learnlab.wordstock.utilities

import edu.melralia.cs.learnlab.core.algebra._
import edu.melralia.cs.learnlab.core.features._
import gnu.trove.map.hash.TIntObjectHashMap
import scala.collection.mutable.ArrayBuffer

object WordVectors {
  /** Apply method that initializes a WordVector representation from
    * a pair of an array of words along with a list of corresponding vectors.
    *
    * @param wordVectors The n-th entry of words must correspond to the n-th
    * entry of the vectors.
    */
  def apply( wordVectors : (Array[String], List[Vector]) ) : WordVectors =
    new WordVectors( initialize( wordVectors ) )

  /** Apply method that constructs a WordVectors from a space-delimited text
    * file of word vectors.
    *
    * @param fileName Name of the file to build the vectors from
    */
  def apply(fileName:String) : WordVectors =
    new WordVectors(initialize( loadFile( fileName ) ) )

  /** Apply method that constructs a WordVectors from a text file of
    * word vectors whose fields are separated by <code>delimiter</code>.
    */
  def apply(fileName:String, delimiter:String) : WordVectors =
    new WordVectors(initialize( loadFile( fileName, delimiter) ) )

  /** Apply method that pairs an array of words with a list of vectors. */
  def apply(wordArray: Array[String], wordVecs : List[Vector]) : WordVectors = new WordVectors( initialize( ( wordArray, wordVecs ) ) )

  
  /** Private method that builds the lexicon and the index-to-vector map */
  private def initialize( wordVectors : (Array[String], List[Vector]) ) :
    ( Lexicon, TIntObjectHashMap[Vector] ) = {
    val lexicon = new Lexicon(false)
    val map = new TIntObjectHashMap[Vector]()
    
    // Pair each word with its vector and store it under the word's lexicon index
    wordVectors._1.zip(wordVectors._2).foreach{
      // zip stops at the shorter input, so extra words or extra vectors are silently dropped. A
      // repeated word maps to the same index, so its later vector replaces the earlier one.
      case (word, vector) => map.put( lexicon(word).get, vector )
    }
    lexicon.lockLexicon

    ( lexicon, map )
  }

  /** Private method to load a textfile of word vectors into an array of
    * string and vector representations.
    */
  private def loadFile( fileName:String, delim:String=" " ) :
    (Array[String], List[Vector]) = {
    var i = 0
    val wordBuffer = new ArrayBuffer[String]
    val vecBuffer = new ArrayBuffer[Vector]
    edu.melralia.cs.learnlab.utilities.IOUtils.processManagedResource(
      new java.io.File( fileName ).toURI.toURL )( src =>{
        val sourceTxt = src.getLines
        sourceTxt.foreach( line => {
          val str = line.split(delim)
          wordBuffer.append( str(0) )
          vecBuffer.append( DenseVector( str.drop(1).map(_.toDouble) ) )
          i = i + 1
        }
      )}
    )
    val numWords = i
    println(numWords)
    val words = wordBuffer.toArray
    val wordVecs = vecBuffer.toList
    
    (words, wordVecs)
  }

}

/** Base class that represents a word embedding in high-dimensional space.
  * This class provides functionality to compute the squared L_2 distance of an
  * arbitrary vector to all vectors in the lexicon. From this, users may query
  * for the nearest words or analogies.
  */
class WordVectors private( wordVectors:( Lexicon,
  TIntObjectHashMap[Vector]) ) {
  val lexicon : Lexicon = wordVectors._1
  val map : TIntObjectHashMap[Vector] = wordVectors._2

  /** Compute the word in the lexicon nearest to <code>word</code>.*/
  def nearest( word:String ) : (String, Double) = {
    nearest( toVector( word ), Some( word ) )
  }

  /** Returns the vector associated with a single word token.*/
  def toVector( word:String ) : Vector ={
    val tempidx = lexicon(word)
    if( tempidx.isDefined ) map.get( tempidx.get )
    else throw new Exception( "Word " + word + " not found!" )
  }

  /** Compute the word in the lexicon nearest to the vector <code>wVec</code>.
    * @param wVec Query vector for which we wish to find the nearest word.
    * @param word (optional) String representation of <code>wVec</code>. If
    * specified, this word will not be returned as a nearest neighbor.
    */
  def nearest( wVec:Vector, word:Option[String] = None ) : (String, Double) = {
    // minBy throws if no candidate remains, e.g. when the lexicon holds only the excluded word.
    scoreAllWords( wVec, word ).minBy(_._2)
  }

  /** Returns a parallel sequence representing the squared L_2 distance from
    * <code>wVec</code> to all other words in the lexicon.
    */
  private def scoreAllWords( wVec:Vector, w:Option[String] = None ) =
    ( w match {
      // The query word is removed because its own vector would always win at distance 0.
      case Some(word: String) => lexicon.strings filter ( _ != word )
      case None => lexicon.strings
    }).par map {
      case word => {
        val id = lexicon( word ).get
        assert( id >= 0, "Word was not found in Lexicon!" )
        ( word, (wVec - map.get(id) ).squaredNorm )

      }
    }

  /** Returns the <code>num</code> nearest words to <code>word</code>.*/
  def nearest( word:String, num: Int ) : List[(String, Double)] = {
    // Unlike nearest(word), the query word is not excluded here, so it normally comes first with
    // distance 0.
    val scores = scoreAllWords( toVector( word ) )
    scores.toList.sortBy(_._2).take(num)
  }
  
  /** Returns the word nearest to b - a + c. */
  def analogy( a:String, b:String, c:String ) : (String, Double) = {
    // Inputs are lowercased. a, b and c are not excluded, so one of them may be returned. For
    // example, analogy("man", "king", "woman") searches near king - man + woman.
    nearest( toVector( b.toLowerCase ) - toVector( a.toLowerCase ) + toVector( c.toLowerCase ))
  }
}
