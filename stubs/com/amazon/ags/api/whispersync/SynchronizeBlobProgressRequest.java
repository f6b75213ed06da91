// Stand-in for Amazon GameCircle's Whispersync (not rebuilt): a request to upload the game's
// progress as a blob with a description.
package com.amazon.ags.api.whispersync;

public class SynchronizeBlobProgressRequest extends SynchronizeBlobRequest {
    private byte[] data;
    private String description;

    public SynchronizeBlobProgressRequest(SynchronizeBlobCallback callback) {
        super(callback);
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
