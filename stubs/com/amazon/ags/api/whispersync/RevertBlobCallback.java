// Stand-in for Amazon GameCircle's Whispersync (not rebuilt): the answer to a request to go back
// to an earlier saved game blob.
package com.amazon.ags.api.whispersync;

import com.amazon.ags.api.ErrorCode;

public interface RevertBlobCallback {
    /**
     * Returning true tells the service the game took the data.
     */
    boolean onRevertedGameData(byte[] data);

    void onPlayerCancelled();

    void onRevertFailure(ErrorCode error);
}
