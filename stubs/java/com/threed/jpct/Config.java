// Stand-in for jPCT-AE, which is not served: draws nothing; the vector and matrix math is real.
package com.threed.jpct;

/**
 * Global render settings; nothing reads them, since nothing is drawn.
 */
public final class Config {

    public static boolean useVBO = true;

    public static boolean glDither = false;

    private Config() {
    }
}
