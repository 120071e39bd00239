// Stand-in for jPCT-AE, which is not served: draws nothing; the vector and matrix math is real.
package com.threed.jpct;

import java.io.InputStream;

public final class Loader {

    private Loader() {
    }

    /**
     * Gives an empty object without reading the stream: the assets here are placeholders and
     * jPCT's serialized format is not read by this stand-in.
     */
    public static Object3D loadSerializedObject(InputStream is) {
        return new Object3D(0);
    }
}
