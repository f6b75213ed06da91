package com.norrivik.expansions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.norrivik.engine.Error;
import com.norrivik.engine.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates one instance of each class that the string-array expansions names, through its
 * (Context) constructor, and passes the host activity's life and results on to them.
 */
public class ExpansionsManager {

    private static ExpansionsManager instance;

    private final Context mContext;
    private final List<Expansion> mExpansions = new ArrayList<Expansion>();

    /** One manager per application; a new application (a new process) gets a new one. */
    public static synchronized ExpansionsManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.mContext != app)
            instance = new ExpansionsManager(app);
        return instance;
    }

    private ExpansionsManager(Context context) {
        mContext = context;
        for (String name : context.getResources().getStringArray(R.array.expansions)) {
            try {
                Class<?> cls = Class.forName(name);
                mExpansions.add((Expansion) cls.getConstructor(Context.class).newInstance(context));
            } catch (Exception e) {
                Error.processException("expansion " + name, e);
            }
        }
    }

    /** The expansion of that class, or null when none was created. */
    public Expansion getExpansion(Class<? extends Expansion> cls) {
        for (Expansion e : mExpansions)
            if (cls.isInstance(e))
                return e;
        return null;
    }

    /** An expansion that throws is logged; the others are still told. */
    public void fireActivityStateChange(ActivityState state, Activity activity, Handler handler) {
        for (Expansion e : mExpansions) {
            try {
                e.onActivityStateChange(state, activity, handler);
            } catch (Exception exc) {
                Error.processException("onActivityStateChange " + state, exc);
            }
        }
    }

    public void fireActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (Expansion e : mExpansions) {
            try {
                e.onActivityResult(activity, requestCode, resultCode, data);
            } catch (Exception exc) {
                Error.processException("onActivityResult", exc);
            }
        }
    }
}
