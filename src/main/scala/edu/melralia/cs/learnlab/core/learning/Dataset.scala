/*
 * Presents a list of examples as an indexed sequence read through a mutable buffer of positions,
 * so shuffling and subsetting select indices instead of copying examples; filtered and sub
 * datasets share the parent's list, while mapped ones transform it whole.
 */
package edu.melralia.cs.learnlab.core.learning

import collection.mutable.ArrayBuffer
import scala.util.Random

abstract class Dataset[InputType](implicit random: Random) 
 extends IndexedSeq[Example[InputType]] {

  protected def exampleList : IndexedSeq[Example[InputType]]
  
  protected def initializeExampleIndices : IndexedSeq[Int] = exampleList.indices
  
  // Holds indexes into exampleList
  protected lazy val exampleIndices : ArrayBuffer[Int] = 
    initializeExampleIndices.to[ArrayBuffer]
    
  lazy val length = exampleIndices.size
  def apply(idx:Int) : Example[InputType] = exampleList(exampleIndices(idx))
  
  /**
   * Writes the shuffled copy back into the same buffer under this dataset's lock.
   */
  def shuffle() = synchronized {
    val tmp = random.shuffle(exampleIndices)
    exampleIndices.clear()
    exampleIndices ++= tmp
  }
    
  override def iterator : Iterator[Example[InputType]] = 
    exampleIndices.map(exampleList(_)).iterator
  
  @inline
  def randomExample = this(random.nextInt(exampleIndices.size))
  
  def filteredProblem(condition: Example[InputType] => Boolean) = 
    new Dataset[InputType] {
      val exampleList = Dataset.this.exampleList
      // Keeps the current order by mapping each passing position to its underlying index: indices
      // [2,0,1] with positions 0 and 2 kept give [2,1].
      override def initializeExampleIndices = {
        (0 until Dataset.this.length)
         .filter(i => condition(Dataset.this.apply(i)))
         .map(Dataset.this.exampleIndices)
      }
    }
  
  def subProblem(subProblemSize:Int) = new Dataset[InputType] {
    def exampleList = Dataset.this.exampleList
    override def initializeExampleIndices = {
      val ll = random.shuffle(Dataset.this.exampleIndices)      
      ll.take(subProblemSize)
    }
  }
  
  def map[T](f : Example[InputType] => Example[T]) : Dataset[T] = 
    new Dataset[T] {
      // Built over the whole underlying list, so any parent shuffle order or subset is dropped.
      def exampleList = Dataset.this.exampleList.map(f)
    }
  
  def flatMap[T](f : Example[InputType] => Seq[Example[T]]) : Dataset[T] = 
    new Dataset[T] {
      def exampleList = Dataset.this.exampleList.flatMap(f)
    }
}
