// Stand-in for jPCT-AE, which is not served: draws nothing; the vector and matrix math is real.
package com.threed.jpct;

import android.graphics.Bitmap;

/**
 * A texture that keeps no pixels, since nothing is drawn; its settings are taken and dropped.
 */
public class Texture {

    public Texture(Bitmap image) {
    }

    public Texture(Bitmap image, boolean useAlpha) {
    }

    public void setMipmap(boolean mipmap) {
    }

    public void setFiltering(boolean filtering) {
    }

    public void enable4bpp(boolean enable) {
    }

    public void setClamping(boolean clamping) {
    }

    public void setTextureCompression(boolean compression) {
    }

    public void compress() {
    }
}
