/*
 * Fills runs of seed-coloured pixels: each popped index is widened left to the start of its run,
 * and the run is painted left to right. One index is pushed for each separate stretch of seed
 * pixels directly above or below the run. setImage must come first, with an array of at least
 * width*height pixels, and the fill colour's alpha is dropped.
 */
package com.torvira.image.smgraphics;

import java.awt.Color;

/**
 * Fills the 4-connected region of equal pixels around a point, in place in the caller's array.
 * Works with a scan-line stack, so regions of any size are filled without recursion.
 */
public class FloodFill {

    private int[] pixels;
    private int width;
    private int height;

    public void setImage(int[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    public void fill(int x, int y, Color c) {
        if (x < 0 || y < 0 || x >= width || y >= height) return;
        int seed = pixels[x + y * width];
        int replacement = c.getRGB() & 0x00ffffff;
        // Without this return the loop would never end, since painted pixels would still match the
        // seed and be pushed again.
        if (seed == replacement) return;
        int[] stack = new int[64];
        int top = 0;
        stack[top++] = x + y * width;
        while (top > 0) {
            int p = stack[--top];
            int py = p / width;
            int left = p % width;
            // An index pushed twice, or covered by a run painted since it was pushed, no longer
            // holds the seed and is skipped.
            if (pixels[p] != seed) continue;
            while (left > 0 && pixels[left - 1 + py * width] == seed) left--;
            int right = left;
            boolean aboveOpen = false, belowOpen = false;
            while (right < width && pixels[right + py * width] == seed) {
                pixels[right + py * width] = replacement;
                if (py > 0) {
                    boolean match = pixels[right + (py - 1) * width] == seed;
                    // aboveOpen stays true along a stretch of matching pixels above, so three seed
                    // pixels in a row there give one push, not three.
                    if (match && !aboveOpen) {
                        if (top == stack.length) stack = java.util.Arrays.copyOf(stack, top * 2);
                        stack[top++] = right + (py - 1) * width;
                    }
                    aboveOpen = match;
                }
                if (py < height - 1) {
                    boolean match = pixels[right + (py + 1) * width] == seed;
                    if (match && !belowOpen) {
                        if (top == stack.length) stack = java.util.Arrays.copyOf(stack, top * 2);
                        stack[top++] = right + (py + 1) * width;
                    }
                    belowOpen = match;
                }
                right++;
            }
        }
    }
}
