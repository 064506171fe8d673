package edu.melralia.cs.learnlab.wordstock.datasets

import edu.melralia.cs.learnlab.wordstock.core.Annotation

trait AnnotationReader extends Iterable[Annotation] {
    // The name of this annotation stream
    def name: String

    // A filtered annotation stream
    def filtered(name: String)(p: Annotation => Boolean): AnnotationReader = {
        // Inside the new reader `this` is the filtered stream, so capture the source here.
        val parent = this
        // the member `name` below shadows the parameter, so keep it here
        val filterName = name
        new AnnotationReader {
            // E.g. parent "train" filtered as "short" is named "train:short".
            override def name: String = parent.name + ":" + filterName
            override def iterator = parent.iterator.filter(p)
        }
    }
}
