// Stand-in for the device's EGL (test class path only): see README, "Stand-ins".
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
  * Test-classpath replacement for android-all's EGLContextImpl, whose constructor builds a GLImpl
  * (native _nativeClassInit). EGL10's static initialiser creates one for EGL_NO_CONTEXT.
  */
public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mEGLContext);
    }
}
