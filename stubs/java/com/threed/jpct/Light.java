// Stand-in for jPCT-AE, which is not served: draws nothing; the vector and matrix math is real.
package com.threed.jpct;

/**
 * A light in a world; it lights nothing, since nothing is drawn.
 */
public class Light {

    /**
     * Adds nothing to the world here; in jPCT the new light joins it.
     */
    public Light(World world) {
    }

    public void setIntensity(float red, float green, float blue) {
    }

    public void setPosition(SimpleVector position) {
    }
}
