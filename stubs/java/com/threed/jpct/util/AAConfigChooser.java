// Stand-in for jPCT-AE, which is not served: draws nothing; the vector and matrix math is real.
package com.threed.jpct.util;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an OpenGL ES 2.0 config with a 16-bit depth buffer and 4x multisampling, or without
 * multisampling when the device has none; with alpha it asks for 8 bits a channel.
 */
public class AAConfigChooser implements GLSurfaceView.EGLConfigChooser {

    private static final int EGL_OPENGL_ES2_BIT = 4;

    private final boolean withAlpha;

    public AAConfigChooser(GLSurfaceView view) {
        this(view, false);
    }

    public AAConfigChooser(GLSurfaceView view, boolean withAlpha) {
        this.withAlpha = withAlpha;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        EGLConfig config = choose(egl, display, 4);
        if (config == null) {
            config = choose(egl, display, 0);
        }
        return config;
    }

    private EGLConfig choose(EGL10 egl, EGLDisplay display, int samples) {
        final int colourBits = withAlpha ? 8 : 5;
        final int[] attributes = {
                EGL10.EGL_RED_SIZE, colourBits,
                EGL10.EGL_GREEN_SIZE, withAlpha ? 8 : 6,
                EGL10.EGL_BLUE_SIZE, colourBits,
                EGL10.EGL_ALPHA_SIZE, withAlpha ? 8 : 0,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SAMPLE_BUFFERS, samples > 0 ? 1 : 0,
                EGL10.EGL_SAMPLES, samples,
                EGL10.EGL_NONE
        };
        final EGLConfig[] configs = new EGLConfig[1];
        final int[] count = new int[1];
        if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] == 0) {
            return null;
        }
        return configs[0];
    }
}
