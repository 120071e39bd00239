// Stand-in for jPCT-AE, which is not served: draws nothing; the vector and matrix math is real.
package com.threed.jpct;

import javax.microedition.khronos.opengles.GL10;

/**
 * Knows its size, which picking needs; clearing and displaying draw nothing.
 */
public class FrameBuffer {

    final int width;
    final int height;

    /** The OpenGL ES 1.x buffer. */
    public FrameBuffer(GL10 gl, int width, int height) {
        this(width, height);
    }

    /** The OpenGL ES 2.0 buffer. */
    public FrameBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Does nothing here, where jPCT's clear fills the buffer with the colour.
     */
    public void clear(RGBColor color) {
    }

    public void display() {
    }

    public void dispose() {
    }
}
