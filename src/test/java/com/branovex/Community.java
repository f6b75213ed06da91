package com.branovex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.branovex.config.Const;
import com.branovex.sdk.uis.EgameTestActivity;
import com.norrivik.start.Start;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import server.community.CommunityServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The tests' shared steps: the device, the server, the SDK's test screen, and waiting for tasks. */
public class Community {

	/** A device with this SIM (null: none), the community server, and EgameTestActivity (which inits EGame). */
	public static EgameTestActivity start(String imsi) throws Exception {
		CommunityServer.start();
		Start.giveDevice();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
		new File(Const.DIRECTORY).mkdirs();
		return Robolectric.buildActivity(EgameTestActivity.class).setup().get();
	}

	/** Runs the main looper until the condition holds (tasks run on real threads). */
	public static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("waited 5 s; last toast: " + toast());
	}

	public static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The text of the latest toast, the SDK's own look (my_toast) included. */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return "";
		}
		View v = t.getView();
		return v == null ? ShadowToast.getTextOfLatestToast() : ((TextView) v.findViewById(
				v.getResources().getIdentifier("text", "id", v.getContext().getPackageName()))).getText().toString();
	}
}
