// Stand-in for Amazon GameCircle (not rebuilt): receives the answer to a request.
package com.amazon.ags.api;

public interface AGResponseCallback<T> {
    void onComplete(T result);
}
