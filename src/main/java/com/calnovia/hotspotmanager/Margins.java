package com.calnovia.hotspotmanager;

/**
 * The dp margins of one device icon on the hotspot screen.
 */
public class Margins {

    /**
     * Fixed at construction with no setters; a different set of margins needs a new instance.
     */
    private final int left, top, right, bottom;

    public Margins(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getTop_m() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom_m() {
        return bottom;
    }
}
