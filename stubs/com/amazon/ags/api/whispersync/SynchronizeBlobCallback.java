// Stand-in for Amazon GameCircle's Whispersync (not rebuilt): what a game is told about a saved
// game blob being synchronized with the cloud.
package com.amazon.ags.api.whispersync;

import com.amazon.ags.api.ErrorCode;

public interface SynchronizeBlobCallback {
    /**
     * The cloud holds newer data; returning true tells the service the game took it.
     */
    boolean onNewGameData(byte[] data);

    void onGameUploadSuccess();

    void onAlreadySynchronized();

    void onSynchronizeFailure(ErrorCode error);
}
