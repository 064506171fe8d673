/*
 * Adds named views to each annotation of a dataset, skipping annotations that already carry a
 * view, and logs progress. The set and default overloads call the single-view method once per
 * view, so the dataset is walked once per view.
 */
package edu.melralia.cs.learnlab.wordstock.datasets

import java.util.concurrent.atomic.AtomicInteger

import edu.melralia.cs.learnlab.logging.HasLogging
import edu.melralia.cs.learnlab.wordstock.WordStock
import edu.melralia.cs.learnlab.wordstock.core.ViewName

/**
  * Utility class for pre-processing an annotated corpus with new views.
  */
class DatasetPreprocessor extends HasLogging {
  import edu.melralia.cs.learnlab.wordstock.utilities.Navigators._

  def preprocess(dataset: AnnotationReader, viewName: ViewName) {
    log.info(s"Adding view $viewName")

    val alreadyFound = new AtomicInteger
    val total = new AtomicInteger
    dataset.grouped(5).foreach { group =>
      group.foreach { annotation =>
        // a is the running count of annotations that already had the view; adding a view reads
        // that count without raising it.
        val a = if (annotation.viewNames.contains(viewName)) {
          alreadyFound.incrementAndGet()
        } else {
          annotation += viewName
          alreadyFound.get
        }
        val t = total.incrementAndGet
        // Logs only at multiples of 10000, e.g. t = 20000.
        if (t % 10000 == 0) {
          log.info(s"$t annotations processed with $viewName. $a already had the view.")
        }
      }
    }

  }

  def preprocess(dataset: AnnotationReader, viewNames: Set[ViewName]) {
    log.info(s"Pre-processing ${dataset.name} with ${viewNames.mkString(" ")}")
    viewNames.foreach(viewName => preprocess(dataset, viewName))
  }

  def preprocess(dataset: AnnotationReader): Unit = preprocess(dataset, WordStock.standardViewNames)
}
