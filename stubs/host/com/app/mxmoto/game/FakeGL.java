// Stand-in for the device's renderer (test class path only): see README, "Stand-ins".
package com.app.mxmoto.game;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/** A do-nothing GL10/GL11 made with java.lang.reflect.Proxy. */
public final class FakeGL {
    private FakeGL() {}

    /**
     * Unlike a real GL10, no call draws anything. glGen* names count up from 1, shared by every
     * kind. glGetIntegerv writes 4096 for GL_MAX_TEXTURE_SIZE and 1 for any other query. Other
     * methods return zero, false or null.
     */
    public static GL10 create() {
        AtomicInteger ids = new AtomicInteger(1);
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[] {GL10.class, GL11.class},
                (proxy, m, a) -> {
                    switch (m.getName()) {
                        case "glGetString":
                            switch ((Integer) a[0]) {
                                case GL10.GL_VENDOR: return "stand-in";
                                case GL10.GL_RENDERER: return "FakeGL";
                                case GL10.GL_VERSION: return "OpenGL ES-CM 1.1";
                                default: return ""; // GL_EXTENSIONS
                            }
                        case "glGenTextures": case "glGenBuffers": case "glGenFramebuffersOES":
                        case "glGenRenderbuffersOES":
                            fill(a, ids, true);
                            return null;
                        case "glGetIntegerv":
                            fill(a, new AtomicInteger((Integer) a[0] == GL10.GL_MAX_TEXTURE_SIZE ? 4096 : 1), false);
                            return null;
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == a[0];
                        case "toString": return "FakeGL";
                        default:
                            Class<?> r = m.getReturnType();
                            if (r == boolean.class) return false;
                            if (r == int.class) return 0;
                            if (r == float.class) return 0f;
                            if (r == long.class) return 0L;
                            return null;
                    }
                });
    }

    /** (int n, IntBuffer buf) or (int n, int[] arr, int off) or (int pname, IntBuffer/int[],off). */
    private static void fill(Object[] a, AtomicInteger src, boolean increment) {
        int n = a[0] instanceof Integer && increment ? (Integer) a[0] : 1;
        for (int i = 0; i < n; i++) {
            int v = increment ? src.getAndIncrement() : src.get();
            if (a[1] instanceof IntBuffer) {
                IntBuffer b = (IntBuffer) a[1];
                b.put(b.position() + i, v);
            } else if (a[1] instanceof int[]) {
                ((int[]) a[1])[(Integer) a[2] + i] = v;
            }
        }
    }
}
