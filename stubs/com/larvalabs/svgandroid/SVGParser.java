// Stand-in for the svgandroid library, which no registry serves: reads an SVG asset, applies
// colour changes to its #rgb, #rrggbb and rgb(r,g,b) colours, and hands it to
// com.caverock:androidsvg. Written from this project's callers.
package com.larvalabs.svgandroid;

import android.content.res.AssetManager;

import com.caverock.androidsvg.SVGParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SVGParser {
    private static final Pattern COLOR = Pattern.compile(
            "#([0-9a-fA-F]{6}|[0-9a-fA-F]{3})(?![0-9a-fA-F])|rgb\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)");

    public static SVG getSVGFromAsset(AssetManager assets, String file) throws IOException {
        return getSVGFromAsset(assets, file, null);
    }

    public static SVG getSVGFromAsset(AssetManager assets, String file, int searchColor, int replaceColor)
            throws IOException {
        return getSVGFromAsset(assets, file, new SVGChangeColors(searchColor, replaceColor));
    }

    /** A null changeColors changes nothing. */
    public static SVG getSVGFromAsset(AssetManager assets, String file, SVGChangeColors changeColors)
            throws IOException {
        String text;
        try (InputStream in = assets.open(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) > 0)
                bytes.write(buffer, 0, length);
            text = bytes.toString(StandardCharsets.UTF_8.name());
        }
        if (changeColors != null)
            text = changeColors(text, changeColors);
        try {
            return new SVG(com.caverock.androidsvg.SVG.getFromString(text));
        } catch (SVGParseException e) {
            throw new IOException("Can't parse " + file, e);
        }
    }

    private static String changeColors(String text, SVGChangeColors changeColors) {
        Matcher matcher = COLOR.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            int rgb;
            if (matcher.group(1) != null) {
                String hex = matcher.group(1);
                if (hex.length() == 3)
                    hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
                rgb = Integer.parseInt(hex, 16);
            } else {
                rgb = (Integer.parseInt(matcher.group(2)) << 16) | (Integer.parseInt(matcher.group(3)) << 8)
                        | Integer.parseInt(matcher.group(4));
            }
            Integer replacement = changeColors.replacementFor(rgb);
            String color = replacement == null ? matcher.group() : String.format(Locale.ROOT, "#%06x", replacement);
            matcher.appendReplacement(result, Matcher.quoteReplacement(color));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
