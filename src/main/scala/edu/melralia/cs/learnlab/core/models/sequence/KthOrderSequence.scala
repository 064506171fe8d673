/*
 * Turns a first-order labelled sequence into a k-th order one, where each position's label becomes
 * one id for the window of up to k labels ending there. encodeLabel maps a window to an id,
 * decodeLabel maps an id back to digits, and numLabelsK gives the size of the id space. The
 * KthOrderSequence constructor hands that size and the encoded labels to FirstOrderSequence.
 */
package edu.melralia.cs.learnlab.core.models.sequence

import edu.melralia.cs.learnlab.core.algebra._

object KthOrderSequence {
  /**
   * Counts windows of length 1 to k: nl=3, k=2 gives 3+9=12 ids.
   */
  def numLabelsK(nl: Int, k: Int): Int = {
    (1 to k).map(i => math.pow(nl, i).toInt).sum
  }

  // Encodes the (up to k) labels ending at labelId as one id: an offset for the
  // window length followed by the window read as a base-numLabels number.
  def encodeLabel(k: Int, labels: IndexedSeq[Option[Int]], labelId: Int, numLabels: Int): Int = {
    // Calling get fails if any label in the window is None.
    val slice = labels.slice(math.max(0, labelId - (k - 1)), labelId + 1).map(l => l.get)
    val nnz = slice.length
    // With numLabels=3, window [2,1] has nnz=2, start=1+3-1=3 and value 2*3+1=7, so id 10; windows
    // of length 1 take ids 0 to 2.
    val start = (0 until nnz).map(i => math.pow(numLabels, i).toInt).sum - 1
    start + slice.zipWithIndex.map(lc => math.pow(numLabels, nnz - lc._2 - 1).toInt * lc._1).sum
  }

  def asKthOrderSequence[InputType](f: FirstOrderSequence[InputType], k: Int): KthOrderSequence[InputType] = {
    assert(k > 0)
    val sequenceLabels = f.labels.map(l =>
      if (l.nonEmpty) {
        // Keeps only the last digit, which is the label at this position.
        Some((decodeLabel(k, l.get, f.numLabels)).last)
      } else {
        None
      })
    new KthOrderSequence(k, f.observation, f.length, f.numLabels, sequenceLabels, f.inputFeatures)(f.labelVectorGenerator)
  }

  // Inverse of encodeLabel: recovers the window length, then the base-numLabels digits.
  def decodeLabel(k: Int, labelId: Int, numLabels: Int): List[Int] = {
    // For id 10 with 3 labels: 10*2/3 is 6 in integer division, and floor(log 7 / log 3) is 1, so
    // nnz is 2 and start is 3.
    val lprefix = math.floor(math.log(1 + (labelId * (numLabels - 1)) / numLabels) / math.log(numLabels)).toInt
    val nnz = lprefix + 1
    val start = (0 until nnz).map(i => math.pow(numLabels, i).toInt).sum - 1
    val encoded = labelId - start

    assert(nnz <= k, "" + nnz + "\t" + k);

    @annotation.tailrec
    def find(rest: Int, soFar: List[Int]): List[Int] = {
      // Repeated division prepends remainders, so the digits come out most significant first.
      if(rest < numLabels) {
        rest :: soFar
      } else {
        find(rest / numLabels, (rest % numLabels) :: soFar)
      }
    }

    find(encoded, List())
  }

}

class KthOrderSequence[InputType](
  val k: Int,
  observation: InputType,
  length: Int,
  numLabels: Int,
  labels: IndexedSeq[Option[Int]],
  inputFeatures: Int => Vector)(labelVectorGenerator: (Int, Int) => Vector = FirstOrderSequence.labelVector _)
    extends FirstOrderSequence[InputType](
      observation,
      length,
      KthOrderSequence.numLabelsK(numLabels, k),
      labels.indices.map(labelId => Some(KthOrderSequence.encodeLabel(k, labels, labelId, numLabels))).toVector,
      inputFeatures)(
      labelVectorGenerator) {}
