// Stand-in for the Drateno SDK's UI utility (com.share.android.utils.UIUtils): the blocking progress dialog.
package com.share.android.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public final class UIUtils {

    private UIUtils() {
    }

    /** An indeterminate progress dialog that the user can't dismiss; the caller shows it. */
    public static ProgressDialog buildBlockProgress(Activity activity) {
        ProgressDialog progress = new ProgressDialog(activity);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.setMessage("...");
        return progress;
    }
}
