package edu.melralia.cs.learnlab.wordstock.annotators

import edu.melralia.cs.learnlab.utilities.LearnlabConfig
import edu.melralia.cs.learnlab.wordstock.core.{Annotation,View,ViewName}

/** An `Annotator` produces a [[View]] over an [[Annotation]].
  *
  * Annotators can be chained in series by passing the
  * modified `Annotation` from one `Annotator` to the next.
  *
  * Annotator implementations should use the companion object
  * `apply(ViewName)(Annotation => View)` to construct .  The companion
  * `apply` method will wrap the implementation function `f:Annotation =>
  * View` in a `CachingAnnotator` to avoid expensive recomputation.
  * This wrapping is only done if enableCache is set to true in `LearnlabConfig`.
  *
  * {{{
  * object MyAnnotator {
  *   val viewNameProduced = ViewName("SomeName")
  *   val apply : Annotator = Annotator(viewNameProduced) { a : Annotation =>
  *     // all of the real work goes here...
  *     // compute the view, then return it
  *     View(viewNameProduced, vectors, arrays, intervals, maps)
  *  }
  * }
  *
  * /* and later, somewhere outside of MyAnnotator */
  *
  * val view = MyAnnotator(a)
  * }}}
  */
trait Annotator extends ((Annotation => View))

/** companion object for the `Annotator` trait; wraps annotators in a
  * `CachingAnnotator`, which loads a stored `View` if one exists.  If a stored `View`
  * cannot be found, it runs the baseAnnotator and stores the result.
  */
object Annotator {

	/** Annotator factory wraps annotation function `f` with
	  * a `CachingAnnotator` before returning.
	  *
	  * @param viewNameProduced `ViewName` of the `View` produced by the returned `Annotator`
	  * @param f the actual annotation function that produces the `View`
	  * @return a new `Annotator` that produces a view named `viewNameProduced`
	  * over an `Annotation` using function `f`
	  */
	def apply(viewNameProduced:ViewName)( f: (Annotation=>View) ) : Annotator = {
    // the annotator that does the real work
    val annotator = new Annotator {
      // Only run the annotator if the view does not already exist
      // otherwise just return the existing view.
      def apply(annotation:Annotation) : View = {
        // A view already on the annotation is returned unchanged and f is not called, so repeating
        // an annotator in a chain does no work. The view that f returns is not added to the
        // annotation here.
        if (annotation.viewNames.contains(viewNameProduced)) {
          annotation(viewNameProduced)
        }
        else {
          f(annotation)
        }
      }
    }

		// The flag is read once, when the annotator is built. Changing it later does not affect
		// annotators that already exist.
		if (LearnlabConfig.enableCache) { // wrap it in a caching annotator and test again
      new CachingAnnotator {
        val viewName = viewNameProduced
        // The wrapper holds the uncached annotator, so the existing-view check above stays inside
        // what it wraps.
        val baseAnnotator = annotator
      }
    }

    else { annotator }

	}

  // Static methods for managing the annotation cache from Annotator
  // convenience function: invalidate stored annotations with same (tokenizer, textid, rawText)
  // as in a
  def invalidateCache(a:Annotation):Boolean = {
      CachingAnnotator.invalidateCachedAnnotation(a)
    }

  // convenience function to invalidate subset of views
  def invalidateCachedViews(a:Annotation, viewNames:Set[ViewName]):Boolean = {
      CachingAnnotator.invalidateCachedView(a,viewNames)
    }

  // convenience function: load an annotation from the cache
  def fromCache(tokenizerName:String, id:String,rawText:String):Option[Annotation] = {
    CachingAnnotator.load(tokenizerName,id,rawText)
  }

  // Only the tokenizer name, id and raw text of a are used for the lookup. Views already on a play
  // no part.
  def fromCache(a:Annotation):Option[Annotation] = {
    Annotator.fromCache(a.tokenizerName,a.id,a.rawText)
  }


}
