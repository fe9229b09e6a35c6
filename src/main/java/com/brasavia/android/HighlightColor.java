/*
 * Holds one ARGB colour as four public int fields; the no-argument constructor keeps the defaults,
 * alpha 80 over red 255, green 255 and blue 0, a translucent yellow.
 */
package com.brasavia.android;

/**
 * ARGB colour of page highlights and extra boxes.
 */
public class HighlightColor {
    public int alpha = 80;
    public int red = 255;
    public int green = 255;
    public int blue = 0;

    public HighlightColor() {
    }

    public HighlightColor(int alpha, int red, int green, int blue) {
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
