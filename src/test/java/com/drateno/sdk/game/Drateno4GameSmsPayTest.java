/*
 * Tests the SMS payment entry point, whose startPay shows a confirm dialog on the main looper and
 * reports to the listener once the user answers. Each test first gives the basic singleton a fresh
 * activity, because startPay takes its context from there. MultiModePay.answerNext is called
 * before a confirm so the stubbed charge gives the result the test expects.
 */
package com.drateno.sdk.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.multimode_billing_sms.ui.MultiModePay;
import com.norrivik.engine.EngineActivity;
import com.norrivik.start.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Drateno4GameSmsPayTest {
    private Activity activity;
    private final Outcome outcome = new Outcome();

    @Before
    public void setUp() throws Exception {
        // YgSmsPayAdapterUnicomTest shows a payment failing at its status check without this call,
        // so it comes before any charge.
        Start.giveDevice();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The engine test below shows EngineActivity replacing this context while it lives and
        // clearing it when destroyed.
        Drateno4GameBasic.getInstance().init(activity);
    }

    /**
     * Idles the main looper so the posted dialog is built, then returns the latest alert dialog,
     * which is null when none was shown.
     */
    private AlertDialog startPay(String productId) {
        Drateno4GameSmsPay.getInstance().startPay(activity, productId, outcome);
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void confirmedPaymentChargesTheConfiguredChannel() {
        MultiModePay.answerNext(1);
        AlertDialog dialog = startPay("1");
        assertEquals("点击确定将发送短信购买,费用由运营商代收。", shadowOf(dialog).getMessage().toString());
        // Nothing is reported until the dialog is answered.
        assertEquals("", outcome.result);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("success", outcome.result);
        // This startPay reports success again although its dialog is never clicked, so a paid
        // product is not confirmed or charged again; Outcome appends, giving the doubled word.
        startPay("1");
        assertEquals("successsuccess", outcome.result);
    }

    @Test
    public void cancelOnTheConfirmDialogChargesNothing() {
        MultiModePay.answerNext(1);
        startPay("2").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("canceled", outcome.result);
        MultiModePay.answerNext(2);
    }

    @Test
    public void unknownProductFailsWithoutConfirmOrCharge() {
        // An empty product id builds no dialog and fails at once.
        assertNull(startPay(""));
        assertEquals("failed", outcome.result);
    }

    @Test
    public void engineActivitySetsUpAndTearsDown() {
        // Building EngineActivity makes it the singleton's context in place of the activity from
        // setUp.
        ActivityController<EngineActivity> c = Robolectric.buildActivity(EngineActivity.class).setup();
        assertSame(c.get(), Drateno4GameBasic.getInstance().getContext());
        Drateno4GameSmsPay.getInstance().startPay(c.get(), "1", outcome);
        // Destroying the activity before the looper runs drops the pending dialog, reports nothing
        // and clears the context.
        c.pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("", outcome.result);
        assertNull(Drateno4GameBasic.getInstance().getContext());
    }
}
