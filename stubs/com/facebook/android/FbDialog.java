// Stand-in for the Facebook SDK's web dialog (not rebuilt). Facebook's pages cannot be reached
// from here, so showing the dialog reports at once that its page failed to load.
package com.facebook.android;

import android.content.Context;

public class FbDialog {
    private final String url;
    private final Facebook.DialogListener listener;

    public FbDialog(Context context, String url, Facebook.DialogListener listener) {
        this.url = url;
        this.listener = listener;
    }

    public void show() {
        listener.onError(new DialogError("Facebook cannot be reached: " + url));
    }
}
