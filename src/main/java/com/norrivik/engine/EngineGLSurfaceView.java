package com.norrivik.engine;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The view the native engine draws into, with the text field that takes the game's text input.
 */
public class EngineGLSurfaceView extends GLSurfaceView {

    private EngineEditText mEditText;

    public EngineGLSurfaceView(Context context) {
        super(context);
    }

    public void setEngineRenderer(Renderer renderer) {
        setRenderer(renderer);
    }

    public void setCocos2dxEditText(EngineEditText editText) {
        mEditText = editText;
    }
}
