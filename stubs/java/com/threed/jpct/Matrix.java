// Stand-in for jPCT-AE, which is not served: draws nothing; the vector and matrix math is real.
package com.threed.jpct;

/**
 * A 3x3 rotation matrix, applied to column vectors; new Matrix() is the identity.
 */
public class Matrix {

    /**
     * Three by three, so it holds no translation, unlike jPCT's four by four Matrix.
     */
    private final float[][] m = {{1f, 0f, 0f}, {0f, 1f, 0f}, {0f, 0f, 1f}};

    public Matrix() {
    }

    Matrix cloneMatrix() {
        final Matrix copy = new Matrix();
        for (int i = 0; i < 3; i++) {
            System.arraycopy(m[i], 0, copy.m[i], 0, 3);
        }
        return copy;
    }

    /** Applies a rotation of angle radians about the x axis after this one. */
    void rotateX(float angle) {
        final float c = (float) Math.cos(angle);
        final float s = (float) Math.sin(angle);
        preMultiply(new float[][] {{1f, 0f, 0f}, {0f, c, -s}, {0f, s, c}});
    }

    /** Applies a rotation of angle radians about the y axis after this one. */
    void rotateY(float angle) {
        final float c = (float) Math.cos(angle);
        final float s = (float) Math.sin(angle);
        preMultiply(new float[][] {{c, 0f, s}, {0f, 1f, 0f}, {-s, 0f, c}});
    }

    private void preMultiply(float[][] r) {
        final float[][] result = new float[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                result[i][j] = r[i][0] * m[0][j] + r[i][1] * m[1][j] + r[i][2] * m[2][j];
            }
        }
        for (int i = 0; i < 3; i++) {
            System.arraycopy(result[i], 0, m[i], 0, 3);
        }
    }

    SimpleVector transform(SimpleVector v) {
        return new SimpleVector(
                m[0][0] * v.x + m[0][1] * v.y + m[0][2] * v.z,
                m[1][0] * v.x + m[1][1] * v.y + m[1][2] * v.z,
                m[2][0] * v.x + m[2][1] * v.y + m[2][2] * v.z);
    }
}
