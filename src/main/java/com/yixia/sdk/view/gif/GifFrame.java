/*
 * Plain holder of one frame's values. Its fields are package-visible and are written and read
 * directly, with no checks and no defaults beyond Java's zero, false and null.
 */
package com.yixia.sdk.view.gif;

/**
 * One frame of a GIF as GifHeaderParser finds it: its rectangle, interlacing, transparency,
 * disposal, delay (ms), where its image data starts in the GIF's bytes, and its own color table
 * (null when it uses the global one).
 */
class GifFrame {
    /** Disposal: clear the frame's rectangle to the background. */
    static final int DISPOSAL_BACKGROUND = 2;
    /** Disposal: put back what was there before the frame. */
    static final int DISPOSAL_PREVIOUS = 3;

    int ix, iy, iw, ih;
    boolean interlace;
    boolean transparency;
    /**
     * Holds a disposal code. Only codes 2 and 3 get names from the constants above.
     */
    int dispose;
    int transparentColorIndex;
    int delay;
    int bufferFrameStart;
    int[] localColorTable;
}
