/*
 * Stand-in for the device's GPU (test class path only): GL10 and GL20 that hand out ids, report compiled
 * shaders and linked programs, and draw nothing, so the whole libGDX stack runs under Robolectric.
 */
package com.pelvinor.device;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

import com.badlogic.gdx.graphics.GL20;

public final class StandInGL {
	private static int _ids;

	public static final GL20 gl20 = (GL20) Proxy.newProxyInstance(StandInGL.class.getClassLoader(),
			new Class<?>[] { GL20.class }, (proxy, method, args) -> {
				String name = method.getName();
				if (name.equals("glGetString"))
					return "OpenGL ES 2.0 stand-in";
				// Always reports 1 for compile and link status and 0 for every other query, such
				// as log length or active counts, unlike a real GPU.
				if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
					int pname = (Integer) args[1];
					boolean status = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
					((IntBuffer) args[2]).put(0, status ? 1 : 0);
					return null;
				}
				if (name.equals("glGetIntegerv")) {
					((IntBuffer) args[1]).put(0, (Integer) args[0] == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 0);
					return null;
				}
				if (name.startsWith("glGen") && args != null && args.length == 2) {
					IntBuffer buffer = (IntBuffer) args[1];
					for (int i = 0; i < (Integer) args[0]; i++)
						buffer.put(buffer.position() + i, ++_ids);
					return null;
				}
				if (name.startsWith("glGen") || name.startsWith("glCreate"))
					return ++_ids;
				if (name.endsWith("InfoLog"))
					return "";
				return defaultValue(method.getReturnType());
			});

	public static final GL10 gl10 = (GL10) Proxy.newProxyInstance(StandInGL.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> method.getName().equals("glGetString")
					? "OpenGL ES 2.0 stand-in" : defaultValue(method.getReturnType()));

	private static Object defaultValue(Class<?> type) {
		if (type == boolean.class)
			return false;
		if (type == int.class)
			return 0;
		if (type == float.class)
			return 0f;
		if (type == long.class)
			return 0L;
		if (type == String.class)
			return "";
		return null;
	}
}
