// Stand-in for the Illinois Edison library's edu.illinois.cs.cogcomp.edison.features.WordFeatureExtractor: features
// of the token at a position of a text.
package edu.illinois.cs.cogcomp.edison.features;

import edu.illinois.cs.cogcomp.edison.sentences.TextAnnotation;

import java.util.Set;

public interface WordFeatureExtractor {
    /** Features of the token numbered wordPosition (counted across the whole text). */
    Set<Feature> getWordFeatures(TextAnnotation ta, int wordPosition);
}
