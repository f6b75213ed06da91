/*
 * Tests YgSmsPayAdapterUucun, whose results reach the listener only after the main looper runs,
 * with AppConnect.answerNext choosing the stubbed outcome. A success marks the product paid and
 * leaves no progress dialog behind. onPrePay builds the confirm message from the product and
 * returns false for an unknown one.
 */
package com.drateno.sdk.game.smspay;

import android.app.Activity;

import com.drateno.sdk.game.Drateno4GameBasic;
import com.drateno.sdk.game.Outcome;
import com.google.pay.AppConnect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YgSmsPayAdapterUucunTest {
    private Activity activity;
    private YgSmsPayAdapterUucun adapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Drateno4GameBasic.getInstance().init(activity);
        adapter = new YgSmsPayAdapterUucun();
    }

    /**
     * Checks that nothing is reported during pay itself, then idles the main looper so the posted
     * result reaches the listener.
     */
    private String pay(String productId) {
        Outcome outcome = new Outcome();
        adapter.pay(activity, productId, outcome);
        assertEquals("", outcome.result);
        shadowOf(getMainLooper()).idle();
        return outcome.result;
    }

    @Test
    public void resultsComeOnTheMainThreadAndCloseTheProgress() {
        // With no primed answer the charge fails and the product stays unpaid.
        assertEquals("failed", pay("1"));
        assertFalse(adapter.isPaid(activity, "1"));
        AppConnect.answerNext(true);
        assertEquals("success", pay("1"));
        assertTrue(adapter.isPaid(activity, "1"));
        // The progress dialog field is null again once the result is delivered.
        assertNull(adapter.dialog);
    }

    @Test
    public void confirmMessageNamesTheProductAndUnknownProductIsNotPaid() {
        String tip = "点击确定将发送短信购买,费用由运营商代收。";
        assertTrue(adapter.onPrePay("2"));
        assertTrue(adapter.onPrePay("1"));
        // Product 1's message puts a line naming the product before the standard tip.
        assertEquals("你即将购买完整版," + tip, adapter.mConfirmMessage);
        assertFalse(adapter.onPrePay("9"));
        AppConnect.answerNext(true);
        Outcome outcome = new Outcome();
        // For unknown product 9, failure comes synchronously without idling the looper, despite
        // the primed success.
        adapter.pay(activity, "9", outcome);
        assertEquals("failed", outcome.result);
        AppConnect.answerNext(false);
    }
}
