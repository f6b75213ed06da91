package com.norrivik.engine;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the GL thread's events to the native engine, and fires the activity's tick listeners
 * around each frame.
 */
public class Renderer implements GLSurfaceView.Renderer {

    @Override public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        NativeEngineCallbacks.nativeInit();
    }

    @Override public void onSurfaceChanged(GL10 gl, int width, int height) {
        NativeEngineCallbacks.nativeResize(width, height);
    }

    @Override public void onDrawFrame(GL10 gl) {
        EngineActivity.fireBeginTick();
        NativeEngineCallbacks.nativeRender();
        EngineActivity.fireEndTick();
    }

    /** Called on the GL thread after a restore: the engine reads its profile again. */
    public void reloadProfile() {
        NativeEngineCallbacks.nativeReloadProfile();
    }
}
