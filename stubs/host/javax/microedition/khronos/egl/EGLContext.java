// Stand-in for the device's EGL (test class path only): see README, "Stand-ins".
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL;

/**
  * Test-classpath replacement for android-all's EGLContext. Robolectric never loads javax.* classes
  * in its sandbox, so the real one would initialise com.google.android.gles_jni.EGLImpl outside the
  * sandbox and die on its native _nativeClassInit(). This one hands out a do-nothing EGL10.
  */
public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(
            EGLContext.class.getClassLoader(), new Class<?>[] {EGL10.class},
            (proxy, m, a) -> {
                Class<?> r = m.getReturnType();
                if (m.getName().equals("eglGetError")) return EGL10.EGL_SUCCESS;
                if (r == boolean.class) return false;
                if (r == int.class) return 0;
                if (m.getName().equals("hashCode")) return System.identityHashCode(proxy);
                if (m.getName().equals("equals")) return proxy == a[0];
                if (m.getName().equals("toString")) return "FakeEGL";
                return null;
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
