// Stand-in for Amazon GameCircle's Whispersync client (not rebuilt): with no service every
// request fails with SERVICE_NOT_READY through its callback.
package com.amazon.ags.api.whispersync;

import com.amazon.ags.api.ErrorCode;

public class WhisperSyncClient {
    public void synchronize(SynchronizeBlobRequest request) {
        if (request.getCallback() != null)
            request.getCallback().onSynchronizeFailure(ErrorCode.SERVICE_NOT_READY);
    }

    public void synchronizeProgress(SynchronizeBlobProgressRequest request) {
        synchronize(request);
    }

    public void requestRevert(RevertBlobCallback callback) {
        if (callback != null)
            callback.onRevertFailure(ErrorCode.SERVICE_NOT_READY);
    }
}
