// Stand-in for the Facebook SDK (not rebuilt): a web dialog that failed to load its page.
package com.facebook.android;

public class DialogError extends Throwable {
    public DialogError(String message) {
        super(message);
    }
}
