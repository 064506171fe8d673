// Part of the stand-in for the Illinois Edison feature factories: finds a token by its number across the text.
package edu.illinois.cs.cogcomp.edison.features.factory;

import edu.illinois.cs.cogcomp.edison.sentences.TextAnnotation;

class Tokens {
    static String at(TextAnnotation ta, int position) {
        int start = 0;
        for (String[] sentence : ta.getSentenceTokens()) {
            if (position < start + sentence.length) return sentence[position - start];
            start += sentence.length;
        }
        throw new IndexOutOfBoundsException("no token " + position);
    }
}
