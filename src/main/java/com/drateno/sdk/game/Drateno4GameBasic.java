package com.drateno.sdk.game;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.share.android.utils.YLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Set up with the game's activity when it starts and torn down when it is destroyed. Serves the
 * context and a main-thread Handler to the pay adapters, and reads the SDK's JSON configs (raw
 * resources looked up by name).
 */
public class Drateno4GameBasic {
    private static final String TAG = "Drateno4GameBasic";

    private static Drateno4GameBasic mInstance = null;

    private Context mContext = null;
    private Handler mMainHandler = null;

    public static synchronized Drateno4GameBasic getInstance() {
        if (mInstance == null) {
            mInstance = new Drateno4GameBasic();
        }
        return mInstance;
    }

    public void init(Activity activity) {
        mContext = activity;
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Drops the context and whatever is still posted to the main handler.
     */
    public void destroy() {
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
        }
        mContext = null;
    }

    public Context getContext() {
        return mContext;
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    /**
     * The raw resource of this name as JSON; null when it is missing or unreadable.
     */
    public JSONObject readConfig(String name) {
        try {
            int id = mContext.getResources().getIdentifier(name, "raw", mContext.getPackageName());
            InputStream in = mContext.getResources().openRawResource(id);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return new JSONObject(out.toString("UTF-8"));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            YLog.e(TAG, "config " + name + " not read: " + e);
            return null;
        }
    }
}
