package com.norrivik.expansions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * An expansion of the host activity. ExpansionsManager creates one of each class that the
 * expansions array names, through its (Context) constructor, and tells it of the activity's life.
 */
public abstract class Expansion {

    protected final Context mContext;

    public Expansion(Context context) {
        mContext = context;
    }

    public void onActivityStateChange(ActivityState state, Activity activity, Handler handler) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
