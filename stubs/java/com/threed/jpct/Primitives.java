// Stand-in for jPCT-AE, which is not served: draws nothing; the vector and matrix math is real.
package com.threed.jpct;

public final class Primitives {

    private Primitives() {
    }

    /**
     * A flat square in the x-y plane, centred on the origin, of quads by quads squares that are
     * each scale wide, two triangles per square.
     */
    public static Object3D getPlane(int quads, float scale) {
        final Object3D plane = new Object3D(quads * quads * 2);
        final float start = -quads * scale / 2f;
        for (int i = 0; i < quads; i++) {
            for (int j = 0; j < quads; j++) {
                final float x = start + i * scale;
                final float y = start + j * scale;
                final float u = (float) i / quads;
                final float v = (float) j / quads;
                final float step = 1f / quads;
                final SimpleVector topLeft = SimpleVector.create(x, y, 0f);
                final SimpleVector topRight = SimpleVector.create(x + scale, y, 0f);
                final SimpleVector bottomLeft = SimpleVector.create(x, y + scale, 0f);
                final SimpleVector bottomRight = SimpleVector.create(x + scale, y + scale, 0f);
                plane.addTriangle(topLeft, u, v, bottomLeft, u, v + step, topRight, u + step, v, -1);
                plane.addTriangle(topRight, u + step, v, bottomLeft, u, v + step, bottomRight, u + step, v + step, -1);
            }
        }
        return plane;
    }
}
