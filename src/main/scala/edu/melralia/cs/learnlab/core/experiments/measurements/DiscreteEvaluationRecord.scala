package edu.melralia.cs.learnlab.core.experiments.measurements
import scala.collection.mutable.{ListBuffer,HashSet}
import edu.melralia.cs.learnlab.utilities.Utilities._
import edu.melralia.cs.learnlab.logging.Table

/**
 * A record of discrete label predictions, used to evaluate model performance.
 * The record keeps track of gold, predicted and correct counts per label, and
 * generates summary tables with fine-grained performance details. See
 * EvaluationRecord, which defines the API for all evaluation record types.
 */
class DiscreteEvaluationRecord extends EvaluationRecord {
  
  private val TOTAL = ":total:"
  private val GOLD = ":gold-label"
  private val PREDICTED = ":predicted-label"
  private val CORRECT = ":correct:"
  private def trueLabel(l: String) = l + GOLD
  private def predicted(l: String) = l + PREDICTED
  private def correct(l: String) = l + CORRECT
  private def correctPrediction(l: String) = l + CORRECT + PREDICTED
  private def correctGold(l: String) = l + CORRECT + GOLD
  val counter = new Counter[String]
  val confusion = new Counter[(String,String)]

  /**
   * Keeps track of all labels encountered while recording
   * results.
   */
  private val labels = new HashSet[String] 
  
  /**
   * Records the result of making a single prediction.
   * 
   * @param goldLabel The correct label as a string
   * @param predictedLabel The label predicted by the experimental condition
   */
  def record(goldLabel:String, predictedLabel:String) {
    record(goldLabel,predictedLabel,iverson(goldLabel != predictedLabel))
  }
  /**
   * Records a single prediction with a graded error; the correct counts
   * are increased by 1 - error.
   */
  def record(goldLabel:String, predictedLabel:String, error: Double) {
    labels += goldLabel
    labels += predictedLabel
    counter += TOTAL
    counter += trueLabel(goldLabel)
    counter += predicted(predictedLabel)
    // Graded error: with gold "a", predicted "b" and error 0.25, 0.75 goes to a's recall numerator
    // and to b's precision numerator, but the same 0.75 also counts toward overall accuracy.
    val sim = 1-error
    counter += (CORRECT,sim)
    counter += (correct(goldLabel),sim)
    counter += (correctPrediction(predictedLabel),sim)
    counter += (correctGold(goldLabel),sim)
    // Every pair is counted, matching ones included, and the error value is ignored.
    confusion += (goldLabel,predictedLabel) 
  }
  
  /**
   * Records a label that was truly applied to an item, without a prediction.
   */
  def recordGoldOnly(label:String) {
    labels += label
    // TOTAL rises but CORRECT does not, so unpaired records lower accuracy.
    counter += TOTAL
    counter += trueLabel(label)
  }
  
  /**
   * Records a prediction of a label, without a gold label.
   */
  def recordPredictionOnly(label:String) {
    labels += label
    counter += TOTAL
    counter += predicted(label)
  }
  
  def labelSet:Set[String] = labels.toSet
  
  def total:Double = counter(TOTAL)
  def correct:Double = counter(CORRECT)
  def incorrect:Double = counter(TOTAL) - counter(CORRECT)
  /**
   * With nothing recorded this is 0.0/0.0, giving NaN rather than the 0 that / would return.
   */
  def accuracy:Double = (1.0*correct / total)
  def error:Double = 1-accuracy
  /**
   * A zero denominator yields 0, so a label never predicted has precision 0 instead of NaN.
   */
  private def /(a:Double,b:Double) =  { if (b == 0) 0.0 else (a *1.0 / b) }
  
  /**
   * Applied prediction count for a given label
   */
  def predictedCount(label:String):Double = counter(predicted(label))
  
  /**
   * Counts the number of times that the classifier predicted the label
   * correctly
   */
  def correctCount(label:String):Double= counter(correct(label))
  
  /**
   * True number of label assignments in the data, based on application of 
   * the gold standard.
   */
  def trueCount(label:String):Double = counter(trueLabel(label))
  
  /**
   * Of those items predicted to have label l, the percent that actually
   * had it.
   */
  def precision(label:String):Double = {
    /(counter(correctPrediction(label)), predictedCount(label))
  }
  /**
   * Of all the items that should have received label l, the percent that actually
   * got it
   */
  def recall(label:String):Double = {
    /(counter(correctGold(label)), trueCount(label))
  }
  def f1(label:String):Double = f(1.0,label)
  def f(beta:Double,label:String):Double = {
    val p = precision(label)
    val r = recall(label)
    // Example with beta 1, p 0.5 and r 1.0: 2*0.5/1.5 gives about 0.667. If p and r are both 0,
    // the result is 0.
    /((1+beta*beta)*p*r, beta*beta*p + r)
  }
  private def average(f: (String => Double)):Double = {
    labels.map(f).sum / labels.size
  }
  def averageF1:Double = averageF(1.0) 
  def averageF(beta:Double):Double = { 
    val p = averagePrecision
    val r = averageRecall
    /((1+beta*beta)*p*r, beta*beta*p + r)
  }
  def averagePrecision:Double = {
    // This is a micro average. The numerator sums correctCount, which is keyed by gold label. When
    // every item came through record(), the predicted and gold sums are equal, so this equals
    // accuracy.
    /(labels.toList.map( correctCount(_) ).sum, labels.toList.map(predictedCount(_)).sum)
  }
  def averageRecall:Double = {
    /(labels.toList.map( correctCount(_) ).sum, labels.toList.map(trueCount(_)).sum)
  }
  /**
   * The by-name argument is evaluated once into that. Counts with the same key are summed.
   */
  def +(f2: => DiscreteEvaluationRecord) = {
    val that = f2
    val er = new DiscreteEvaluationRecord
    er.labels ++= this.labels
    er.labels ++= that.labels
    for (item <- this.counter.items) 
      er.counter += (item, this.counter(item))
    for ((item,v) <- that.counter.items.map(s => (s,that.counter(s)))) 
      er.counter += (item,v)
    for (r <- Seq(this, that); item <- r.confusion.items)
      er.confusion += ((item, r.confusion(item)))
    er
  }

  /**
   * Represents a measurement to be included in the final report, one measurement
   * for each column.
   * 
   * @param generator a function that takes a label and returns the associated measurement
   *                  for that label. The measurements will be shown in each row in the table
   * @param summarizer generates the summary for the column, once all the measurements are available.
   *                  Typical summaries include average precision, etc., or total positives, etc.
   * @param isInt Indicates whether the measurement is an integer-valued statistic, like total 
   *              number of labels or number of false positives. These values are printed as ints.
   */
  case class Measurement(name:String, generator:String => Double,summarizer:List[Double] => Double, isInt:Boolean = false)
  /**
   * The Precision, Recall and F1 summaries ignore the per-label list and report micro averages
   * over the whole record.
   */
  val standardMeasurements = List(Measurement("Gold",trueCount ,(_.sum), true),
								  Measurement("Predicted",predictedCount ,(_.sum), true),
								  Measurement("Correct",correctCount,(_.sum),true),
								  Measurement("Precision",precision  ,(l => averagePrecision)),
								  Measurement("Recall",recall     ,(l => averageRecall)),
								  Measurement("F1",f1         ,(l => averageF1)))
	def summaryTables:Seq[(String,Table)] = summaryTables(standardMeasurements)
	def summaryTables(measurements:List[Measurement]):Seq[(String,Table)] = {
	  val cols = measurements.map(_.name)
	  val resultTable = new Table("Label" :: cols)
	  resultTable.addIndexColumn = false
	  // Buffers are keyed by column name, so two measurements sharing a name would share one
	  // buffer.
	  val aggregator:Map[String,ListBuffer[Double]] = cols.map(name => (name, new ListBuffer[Double])).toMap
	  // Labels are sorted because HashSet iteration order is unspecified, and this keeps row order
	  // stable.
	  for (label <- labels.toList.sorted) {
	    val results =
	      for (m <- measurements) yield {
	        val res = m.generator(label)
	        aggregator(m.name) += res 
	        // isInt values are truncated by toInt, so a graded count of 2.75 prints as 2.
	        if (m.isInt) res.toInt.toString
	        else String.format("%.3f", res.asInstanceOf[AnyRef]) 
	      }
	      
	    resultTable += (label :: results)
	  }
	  val summaryTable = new Table("Label" :: cols)
	  val summary = 
	    for (m <- measurements) yield {
	      val raw = aggregator(m.name).toList
	      val summary = m.summarizer(raw)
	      if (m.isInt) summary.toInt.toString
	      else String.format("%.3f",summary.asInstanceOf[AnyRef])
	    }
	  summaryTable += ("Summary" :: summary)
	  
	  val macroSummary = 
	    for (m <- measurements) yield {
	      val raw = aggregator(m.name).toList
	      // This is an unweighted mean of the per-label rows. With no labels, raw.size is 0 and
	      // the result is NaN.
	      val raw_avg = raw.sum / raw.size
	      // floor then toInt turns 2.5 into 2, and NaN into 0.
	      if (m.isInt) math.floor(raw_avg).toInt.toString
	      else String.format("%.3f",raw_avg.asInstanceOf[AnyRef])
	    }
	  summaryTable.addSeparator
	  summaryTable += ("Macro-average" :: macroSummary)
	  
	  
	  (("Detailed", resultTable) :: ("Summary", summaryTable) :: Nil)
	}
	def toTable:Table = toTable(standardMeasurements)
	def toTable(measurements:List[Measurement]):Table = { val cols = measurements.map(_.name)
	  val t = new Table("Label" :: cols)
	  t.addIndexColumn = false
	  val aggregator:Map[String,ListBuffer[Double]] = cols.map(name => (name, new ListBuffer[Double])).toMap
	  for (label <- labels.toList.sorted) {
	    val results =
	      for (m <- measurements) yield {
	        val res = m.generator(label)
	        aggregator(m.name) += res 
	        if (m.isInt) res.toInt.toString()
	        else String.format("%.3f", res.asInstanceOf[AnyRef]) 
	      }
	      
	    t += (label :: results)
	  }
	  t.addSeparator
	  val summary = 
	    for (m <- measurements) yield {
	      val raw = aggregator(m.name).toList
	      val summary = m.summarizer(raw)
	      if (m.isInt) 
	        summary.toInt.toString()
	      else 
	        String.format("%.3f", summary.asInstanceOf[AnyRef])
	    }
	  t += ("Summary" :: summary)
	  t
	}
	/**
	 * Returns a list of all confusion pairs, sorted by decreasing frequency.
	 * @return A list of string pairs by frequency
	 */
	def confusionPairs:List[((String,String),Double)] = confusion.items.map(item => (item,confusion(item))).toList.sortBy(-_._2)
	
	/**
	 * A function that can be used to retrieve the average performance
	 * per instance (accuracy) or per label (e.g., precision, recall, f-beta).
	 * Takes a string as specified below and returns the associated measurement
	 * as a double. Allowed values are "f1", "accuracy", "precision", "recall" or
	 * "f:<beta>" for some numeric beta value (e.g., "f:0.5").
	 */ 
	override def performanceAverager(s:String):Double = {
	  val FBetaPattern = """f:(.*)""".r
	  s match {
	    case "f1"   => averageF1
	    case "accuracy" => accuracy
	    case "precision" => averagePrecision
	    case "recall" => averageRecall
	    case FBetaPattern(beta) =>  averageF(beta.toDouble)
	    case _      =>  throw new RuntimeException("performance-averager should be one of f1, precision, recall, accuracy or f:<beta> for some numeric <beta>. Found " + s)
	  }
	}
}
