// Stand-in for the Illinois Edison library's WordFeatureExtractorFactory: only the rule-based date marker.
package edu.illinois.cs.cogcomp.edison.features.factory;

import edu.illinois.cs.cogcomp.edison.features.Feature;
import edu.illinois.cs.cogcomp.edison.features.WordFeatureExtractor;
import edu.illinois.cs.cogcomp.edison.sentences.TextAnnotation;

import java.util.*;

public class WordFeatureExtractorFactory {
    private static final Set<String> MONTHS = new HashSet<>(Arrays.asList(
        "january", "february", "march", "april", "may", "june", "july", "august", "september", "october",
        "november", "december", "jan", "feb", "mar", "apr", "jun", "jul", "aug", "sep", "sept", "oct", "nov", "dec"));
    private static final Set<String> WEEKDAYS = new HashSet<>(Arrays.asList(
        "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday",
        "mon", "tue", "tues", "wed", "thu", "thur", "thurs", "fri", "sat", "sun"));

    /** Marks a token that is part of a date: "date:month", "date:weekday", "date:year" (1500-2099, or its decade),
     *  "date:numeric" (such as 12/25/2010 or 2010-12-25), or "date:day" for a day number (31 at most, ordinal or
     *  not) next to a month name. */
    public static final WordFeatureExtractor dateMarker = new WordFeatureExtractor() {
        @Override
        public Set<Feature> getWordFeatures(TextAnnotation ta, int wordPosition) {
            String kind = kind(ta, wordPosition);
            return kind == null ? Collections.<Feature>emptySet()
                                : Collections.singleton(new Feature("date:" + kind, 1.0));
        }
    };

    private static String kind(TextAnnotation ta, int position) {
        String word = Tokens.at(ta, position).toLowerCase();
        if (isMonth(word)) return "month";
        if (WEEKDAYS.contains(word.replaceAll("\\.$", ""))) return "weekday";
        if (word.matches("(1[5-9]|20)\\d\\d|(1[5-9]|20)\\d0'?s")) return "year";
        if (word.matches("\\d{1,4}([/-])\\d{1,2}\\1\\d{1,4}")) return "numeric";
        if (word.matches("(0?[1-9]|[12]\\d|3[01])(st|nd|rd|th)?,?")
            && (isMonth(neighbour(ta, position - 1)) || isMonth(neighbour(ta, position + 1)))) return "day";
        return null;
    }

    private static boolean isMonth(String word) {
        return word != null && MONTHS.contains(word.toLowerCase().replaceAll("\\.$", ""));
    }

    private static String neighbour(TextAnnotation ta, int position) {
        try {
            return position < 0 ? null : Tokens.at(ta, position);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }
}
