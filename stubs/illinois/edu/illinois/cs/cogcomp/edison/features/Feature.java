// Stand-in for the Illinois Edison library's edu.illinois.cs.cogcomp.edison.features.Feature: a named feature value.
package edu.illinois.cs.cogcomp.edison.features;

import java.util.Objects;

public class Feature {
    private final String name;
    private final double value;

    public Feature(String name, double value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }

    public double getValue() { return value; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Feature && ((Feature) o).name.equals(name) && ((Feature) o).value == value;
    }

    @Override
    public int hashCode() { return Objects.hash(name, value); }
}
