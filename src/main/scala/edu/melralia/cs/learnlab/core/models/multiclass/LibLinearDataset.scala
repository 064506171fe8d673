/*
 * Loads a text dataset in which each line is a label followed by id:value feature pairs, and turns
 * each line into a multiclass example whose sparse vector has a bias feature appended at the end.
 * Parsing is lazy: the first access to exampleList, labelLexicon or numFeatures reads the whole
 * source once, and all three share that result. Training datasets build a new label lexicon and
 * size vectors from the largest feature id seen. Test datasets reuse the training lexicon, locked,
 * and the training feature count, so feature ids at or above that count are dropped. The companion
 * object builds either kind from file paths, classpath resources or URIs.
 */
package edu.melralia.cs.learnlab.core.models.multiclass

import edu.melralia.cs.learnlab.core.learning._
import edu.melralia.cs.learnlab.core.algebra._
import edu.melralia.cs.learnlab.core.features.Lexicon
import edu.melralia.cs.learnlab.logging.HasLogging
import spire.implicits._
import java.net.URI
import java.io.File
import scala.util.Random

class LibLinearDataset(uri: URI, numTrainFeatures: Int = -1, labelLex: Option[Lexicon]=None, numToTake: Int = -1)(implicit random:Random)
extends Dataset[Vector] with HasLogging {

    /** Parse the given file upon first request */
    private lazy val parsed: (scala.collection.immutable.Vector[MulticlassExample[Vector]], Lexicon, Int) = {
        // Set up our label lexicon
        val myLabelLexicon = makeLabelLexicon()

        // Updated before the id filter runs, so in test mode it can exceed numTrainFeatures, but
        // it only sets the dimensionality when numTrainFeatures is negative.
        var maxFeature = 0 // Track the maximum feature id, to determine dimensionality
        val src = scala.io.Source.fromURI(uri)
        // Every line is read before the source is closed, so numToTake limits how many lines are
        // parsed, not how many are read.
        val ll = try src.getLines.toVector finally src.close()
        val lines = if (numToTake < 0) ll else ll.take(numToTake)
        val data: scala.collection.immutable.Vector[(Option[Int], Array[(Int, Double)])] = lines.map { line =>
            // A line that starts with whitespace yields an empty first token, which is then taken
            // as the label.
            val parts = line.split("\\s+")
            val label = parts.head
            val featureMap = 
                parts.tail.map { featureDescriptor =>
                    val f = featureDescriptor.split(":")
                    // A descriptor with no colon or a non-numeric part throws here and aborts the
                    // whole parse.
                    val id = f(0).toInt
                    val value = f(1).toDouble
                    maxFeature = math.max(maxFeature, id)
                    (id, value)
                }.filter { case (id, value) =>
                    numTrainFeatures < 0 || id < numTrainFeatures
                }
            // An unseen label looked up in a locked lexicon gives None; the example is still kept,
            // with no label.
            val labelId = myLabelLexicon(label)
            if (labelId.isEmpty) {
                log.warn(s"Unknown label ${label}")
            }
            (labelId, featureMap)
        }
        // For example, training ids up to 7 give a dimensionality of 8, so each vector has size 9
        // and index 8 holds the bias value 1.0.
        val dimensionality = if (numTrainFeatures < 0) (maxFeature + 1) else numTrainFeatures
        val numLabels = myLabelLexicon.size
        val examples = data.map { case (labelId, featureArray) =>
            // Create a vector
            val x = SparseVector(dimensionality + 1, featureArray:_*)
            // Add a bias term
            x(dimensionality) = 1.0
            new MulticlassExample[Vector](x, labelId, numLabels, identity)
        }
        log.info(s"${myLabelLexicon.size} labels and ${dimensionality} features found")
        log.info(s"${examples.size} examples found")
        (examples, myLabelLexicon, dimensionality)
    }

    /** Accessors for all our fields */
    lazy val exampleList: scala.collection.immutable.Vector[MulticlassExample[Vector]] = parsed._1
    lazy val labelLexicon: Lexicon = parsed._2
    lazy val numFeatures: Int = parsed._3

    // Helper methods
    private def makeLabelLexicon(): Lexicon = {
        // A supplied lexicon marks test data, which must share label ids with the training set.
        labelLex match {
            case Some(l) => 
                log.info(s"Using existing label lexicon with ${l.size} labels")
                // Locked so that labels not seen in training stay unknown.
                l.lockLexicon()
                l
            case None => 
                log.info(s"Creating a new label lexicon")
                new Lexicon(Nil: _*)
        }
    }
}

object LibLinearDataset {
    /**
     * The training factories leave numTrainFeatures at -1 and pass no lexicon, so the
     * dimensionality and labels come from the data itself.
     */
    def trainingDataFromFile(file: String, numToTake: Int = -1)(implicit random: Random): LibLinearDataset = {
        new LibLinearDataset(new File(file).toURI, numToTake = numToTake)
    }
    def testDataFromFile(file: String, numTrainFeatures: Int, labelLexicon: Lexicon)(implicit random: Random): LibLinearDataset = {
        new LibLinearDataset(new File(file).toURI, numTrainFeatures, Some(labelLexicon))
    }
    def trainDatafromResource(resource: String, numToTake: Int = -1)(implicit random: Random): LibLinearDataset = {
        // Only the first resource listed under the name is used; an empty listing throws.
        new LibLinearDataset(edu.melralia.cs.learnlab.utilities.IOUtils.lsResources(resource).head.toURI, numToTake = numToTake)
    }
    def testDataFromResource(resource: String, numTrainFeatures: Int, labelLexicon: Lexicon)(implicit random: Random): LibLinearDataset = {
        new LibLinearDataset(edu.melralia.cs.learnlab.utilities.IOUtils.lsResources(resource).head.toURI, numTrainFeatures, Some(labelLexicon))
    }
    def trainDatafromURI(uri: URI, numToTake: Int = -1)(implicit random: Random): LibLinearDataset = {
        new LibLinearDataset(uri, numToTake = numToTake)
    }
    def testDataFromResource(uri: URI, numTrainFeatures: Int, labelLexicon: Lexicon)(implicit random: Random): LibLinearDataset = {
        new LibLinearDataset(uri, numTrainFeatures, Some(labelLexicon))
    }
}
