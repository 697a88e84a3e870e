/*
 * Stand-in for the device's EGL (test class path only): android-all's EGLContext binds native EGL, which
 * Robolectric can't load. getEGL() hands out an EGL10 that answers like a device with one RGBA8888 config.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

import com.google.android.gles_jni.EGLContextImpl;

public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
			new Class<?>[] { EGL10.class }, (proxy, method, args) -> {
				switch (method.getName()) {
				case "eglGetDisplay":
					return new EGLDisplay() { };
				case "eglCreateContext":
					return new EGLContextImpl(1);
				case "eglCreateWindowSurface":
				case "eglCreatePbufferSurface":
				case "eglGetCurrentSurface":
					return new EGLSurface() { };
				// Always reports one config. Attributes read 16 for depth, 8 for colour and alpha
				// sizes, and 0 otherwise, whatever is asked.
				case "eglChooseConfig":
					if (args[2] != null && ((EGLConfig[]) args[2]).length > 0)
						((EGLConfig[]) args[2])[0] = new EGLConfig() { };
					((int[]) args[4])[0] = 1;
					return true;
				case "eglGetConfigAttrib":
					int attribute = (Integer) args[2];
					((int[]) args[3])[0] = attribute == EGL10.EGL_DEPTH_SIZE ? 16
							: attribute >= EGL10.EGL_ALPHA_SIZE && attribute <= EGL10.EGL_RED_SIZE ? 8 : 0;
					return true;
				case "eglGetError":
					return EGL10.EGL_SUCCESS;
				case "eglQueryString":
					return "";
				default:
					return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
				}
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
