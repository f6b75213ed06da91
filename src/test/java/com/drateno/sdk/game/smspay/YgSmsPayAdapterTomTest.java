/*
 * Tests YgSmsPayAdapterTom through pay, showConfirmTip and onPrePay, with Apis.answerNext choosing
 * whether the stubbed charge succeeds. The helpers read the listener right after the call returns,
 * so this adapter reports synchronously. Product 1 is remembered once paid, product 2 is charged
 * each time, and onPrePay swaps the confirm texts per product.
 */
package com.drateno.sdk.game.smspay;

import android.app.Activity;

import com.drateno.sdk.game.Drateno4GameBasic;
import com.drateno.sdk.game.Outcome;
import com.tom.pkgame.apis.Apis;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class YgSmsPayAdapterTomTest {
    private Activity activity;
    private YgSmsPayAdapterTom adapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Drateno4GameBasic.getInstance().init(activity);
        adapter = new YgSmsPayAdapterTom();
    }

    /**
     * A new Outcome per call, so the returned string holds only this payment's callbacks.
     */
    private String pay(String productId) {
        Outcome outcome = new Outcome();
        adapter.pay(activity, productId, outcome);
        return outcome.result;
    }

    /**
     * Returns the boolean given to the confirm listener as text; an empty string means no answer
     * came before the call returned.
     */
    private String confirmTip(String productId) {
        final StringBuilder answer = new StringBuilder();
        adapter.showConfirmTip(activity, productId, new YgIConfirmPayListener() {
            @Override public void onResult(boolean result) {
                answer.append(result);
            }
        });
        return answer.toString();
    }

    @Test
    public void paidNonRepeatableProductIsRememberedAndNotChargedAgain() {
        // With no primed answer the charge fails, and the unpaid product still asks for
        // confirmation.
        assertEquals("failed", pay("1"));
        assertEquals("true", confirmTip("1"));
        Apis.answerNext(true);
        assertEquals("success", pay("1"));
        // Once paid, product 1 skips confirmation, and pay reports success without a new primed
        // answer.
        assertEquals("false", confirmTip("1"));
        assertEquals("success", pay("1"));
    }

    @Test
    public void repeatableProductIsChargedEachTime() {
        Apis.answerNext(true);
        assertEquals("success", pay("2"));
        assertEquals("true", confirmTip("2"));
        // The one primed answer was used by the first pay, so charging product 2 again fails.
        assertEquals("failed", pay("2"));
    }

    @Test
    public void productTipReplacesTheConfirmTextAndUnknownProductIsNotPaid() {
        assertEquals("购买确认", adapter.mConfirmTitle);
        // Product 2 keeps the default title, product 1 brings its own title and message, and
        // switching back to 2 restores both defaults.
        adapter.onPrePay("2");
        assertEquals("购买确认", adapter.mConfirmTitle);
        adapter.onPrePay("1");
        assertEquals("解锁完整版", adapter.mConfirmTitle);
        assertEquals("解锁完整版4元,点击确定将发送短信购买。", adapter.mConfirmMessage);
        adapter.onPrePay("2");
        assertEquals("购买确认", adapter.mConfirmTitle);
        assertEquals("点击确定将发送短信购买,费用由运营商代收。", adapter.mConfirmMessage);
        // Product 9 is unknown: onPrePay returns false and pay reports nothing, even with a
        // success primed.
        assertFalse(adapter.onPrePay("9"));
        Apis.answerNext(true);
        assertEquals("", pay("9"));
        Apis.answerNext(false);
    }
}
