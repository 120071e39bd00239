/*
 * Turns on optional GLSurfaceView features by looking up their setters through reflection, so a
 * view class that lacks a setter makes the method return false instead of failing. Each method
 * returns true only when the call succeeds. A missing setter is logged at debug level and other
 * reflection failures as warnings.
 */
package nz.co.dalrelin.android.crichq.util.helpers;

import android.opengl.GLSurfaceView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import nz.co.dalrelin.android.crichq.util.LogManager;

public class GraphicsHelper {
	private GraphicsHelper() {
		// prevent instantiation
	}

	public static boolean turnOnPreserveEGLContextOnPause(GLSurfaceView mGLView) {
		try {
			// Boolean.TYPE matches the primitive boolean parameter; looking up with Boolean.class
			// would not find the setter.
			Method method = GLSurfaceView.class.getMethod("setPreserveEGLContextOnPause", Boolean.TYPE);
			method.invoke(mGLView, true);
			return true;
		} catch (SecurityException | InvocationTargetException | IllegalAccessException | IllegalArgumentException exception) {
			LogManager.w(GraphicsHelper.class, exception);
		} catch (NoSuchMethodException nsmeException) {
			LogManager.d("3d", "Fail to find setPreserveEGLContextOnPause, must be an older device.");
		}
		return false;
	}

	public static boolean turnOnOpenGL2(GLSurfaceView mGLView) {
		try {
			Method method = GLSurfaceView.class.getMethod("setEGLContextClientVersion", Integer.TYPE);
			method.invoke(mGLView, 2);
			return true;
		} catch (SecurityException | InvocationTargetException | IllegalAccessException | IllegalArgumentException exception) {
			LogManager.w(GraphicsHelper.class, exception);
		} catch (NoSuchMethodException nsmeException) {
			LogManager.d("3d", "Fail to find setEGLContextClientVersion, must be an older device.");
		}
		return false;
	}
}
