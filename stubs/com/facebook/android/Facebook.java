// Stand-in for the Facebook SDK's old web dialog API (not rebuilt): only its listener is used.
package com.facebook.android;

import android.os.Bundle;

public class Facebook {
    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }
}
