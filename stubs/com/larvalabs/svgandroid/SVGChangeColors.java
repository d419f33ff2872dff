// Stand-in for the svgandroid library, which no registry serves: the colour changes that
// SVGParser applies while it reads an SVG. Written from this project's callers.
package com.larvalabs.svgandroid;

import java.util.LinkedHashMap;
import java.util.Map;

/** Pairs of colours, compared on RGB; -1, -1 means no change. Equal by value, for caches. */
public class SVGChangeColors {
    private final Map<Integer, Integer> changes = new LinkedHashMap<>();

    public SVGChangeColors() {
    }

    public SVGChangeColors(int from, int to) {
        if (from != -1 || to != -1)
            addColorChange(from, to);
    }

    public void addColorChange(int from, int to) {
        changes.put(from & 0xFFFFFF, to & 0xFFFFFF);
    }

    /** The RGB that replaces rgb, or null when it stays. */
    Integer replacementFor(int rgb) {
        return changes.get(rgb & 0xFFFFFF);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SVGChangeColors && changes.equals(((SVGChangeColors) o).changes);
    }

    @Override
    public int hashCode() {
        return changes.hashCode();
    }
}
