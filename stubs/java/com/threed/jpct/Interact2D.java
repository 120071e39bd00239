// Stand-in for jPCT-AE, which is not served: draws nothing; the vector and matrix math is real.
package com.threed.jpct;

public final class Interact2D {

    private Interact2D() {
    }

    /**
     * The world-space direction (not unit length) of the ray from the camera through the screen
     * pixel (x, y) of the frame buffer.
     */
    public static SimpleVector reproject2D3DWS(Camera camera, FrameBuffer buffer, int x, int y) {
        final float width = buffer.width;
        final float perPixel = camera.getFOV() / width;
        return camera.viewRay((x - width / 2f) * perPixel, (y - buffer.height / 2f) * perPixel);
    }
}
