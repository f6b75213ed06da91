package com.norrivik.engine.amazon;

import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.whispersync.SynchronizeBlobCallback;
import com.norrivik.engine.EngineActivity;
import com.norrivik.engine.Log;

/**
 * What GameCircle's Whispersync tells the game about the saved-game blob: newer cloud data is
 * restored on the GL thread (EngineActivity.restoreAll, which then reloads the profile).
 */
public class WhispersyncBlobCallback implements SynchronizeBlobCallback {

    @Override public boolean onNewGameData(final byte[] data) {
        EngineActivity ea = EngineActivity.getInstance();
        if (ea == null)
            return false;
        ea.runOnGLThread(new Runnable() {
            @Override public void run() {
                EngineActivity.restoreAll(data);
            }
        });
        return true;
    }

    @Override public void onGameUploadSuccess() {
        Log.d("amazonGC", "backup uploaded");
    }

    @Override public void onAlreadySynchronized() {
        Log.d("amazonGC", "already synchronized");
    }

    @Override public void onSynchronizeFailure(ErrorCode error) {
        Log.d("amazonGC", "synchronize failed: " + error);
    }
}
