package com.norrivik.engine;

import android.content.Context;
import android.widget.EditText;

/**
 * The text field under the GL view that takes the game's text input.
 */
public class EngineEditText extends EditText {

    public EngineEditText(Context context) {
        super(context);
    }
}
