/*
 * Tests how YgSmsPayAdapterUnicom turns the MultiModePay result code into a listener callback and
 * a paid record. The pay helper primes the code before each call and reads what was reported
 * synchronously. Start.giveDevice decides whether the charge gets past its status check.
 */
package com.drateno.sdk.game.smspay;

import android.app.Activity;

import com.drateno.sdk.game.Drateno4GameBasic;
import com.drateno.sdk.game.Outcome;
import com.infinit.multimode_billing5.net.MultimodeConfig;
import com.multimode_billing_sms.ui.MultiModePay;
import com.norrivik.start.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class YgSmsPayAdapterUnicomTest {
    private Activity activity;
    private YgSmsPayAdapterUnicom adapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Drateno4GameBasic.getInstance().init(activity);
        adapter = new YgSmsPayAdapterUnicom();
    }

    private String pay(String productId, int code) {
        MultiModePay.answerNext(code);
        Outcome outcome = new Outcome();
        adapter.pay(activity, productId, outcome);
        return outcome.result;
    }

    @Test
    public void resultCodesReportSuccessFailureAndCancel() throws Exception {
        // The second test leaves this out, and there the same code 1 fails.
        Start.giveDevice();
        // Code 2 fails and 4 cancels, neither marking product 1 paid; code 3 succeeds for product
        // 2 without marking it, and only code 1 marks product 1 as paid.
        assertEquals("failed", pay("1", 2));
        assertEquals("canceled", pay("1", 4));
        assertFalse(adapter.isPaid(activity, "1"));
        assertEquals("success", pay("2", 3));
        assertFalse(adapter.isPaid(activity, "2"));
        assertEquals("success", pay("1", 1));
        assertTrue(adapter.isPaid(activity, "1"));
        assertEquals("90000001", MultimodeConfig.getCpId());
    }

    @Test
    public void withoutSimTheStatusCheckFailsThePayment() {
        // Without Start.giveDevice the payment fails even with the success code 1.
        assertEquals("failed", pay("1", 1));
    }
}
