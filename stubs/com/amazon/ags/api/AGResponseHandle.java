// Stand-in for Amazon GameCircle (not rebuilt): the pending answer to a request. The answer is
// known when the request is made, so setCallback hands it over at once.
package com.amazon.ags.api;

public class AGResponseHandle<T> {
    private final T response;

    public AGResponseHandle(T response) {
        this.response = response;
    }

    public void setCallback(AGResponseCallback<T> callback) {
        if (callback != null)
            callback.onComplete(response);
    }
}
