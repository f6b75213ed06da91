/*
 * Shows short or long toasts and a toast in the my_toast layout, and builds progress dialogs;
 * layouts and ids are looked up by name in the context's package.
 */
package com.branovex.utils.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class DialogUtil {

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/** A toast in the SDK's own look (layout my_toast). */
	public static void toastMy(Context context, String msg) {
		String pkg = context.getPackageName();
		// Inflated with no parent; the layout must hold a TextView with the id text.
		View view = LayoutInflater.from(context).inflate(
				context.getResources().getIdentifier("my_toast", "layout", pkg), null);
		((TextView) view.findViewById(context.getResources().getIdentifier("text",
				"id", pkg))).setText(msg);
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	public static ProgressDialog getProgressDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		// Not cancellable, so whoever shows it must also dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}
}
