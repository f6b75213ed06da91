package com.norrivik.payment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.norrivik.engine.DatabaseHelper;
import com.norrivik.engine.EngineActivity;
import com.norrivik.start.Start;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** What the payment tests share: an empty database, the started game, and waiting for other threads. */
public final class TestSupport {
    /**
     * Each test gets an empty database (DatabaseHelper keeps its first context for the process)
     * and an Amazon store that answers unpaid with an empty history.
     */
    public static DatabaseHelper freshDb(Context context) throws Exception {
        PurchasingManager.reset();
        Field f = DatabaseHelper.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        if (f.get(null) != null)
            ((DatabaseHelper) f.get(null)).close();
        f.set(null, null);
        context.deleteDatabase("fs");
        return DatabaseHelper.getHelper(context);
    }

    public static ActivityController<EngineActivity> startEngine() throws Exception {
        Start.giveDevice();
        ActivityController<EngineActivity> c = Robolectric.buildActivity(EngineActivity.class).setup();
        idle();
        return c;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (other threads: GL, SP-Thread, postPromo). */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    public static void awaitLog(final String tag, final String text) throws Exception {
        await(text, () -> ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text)));
    }
}
