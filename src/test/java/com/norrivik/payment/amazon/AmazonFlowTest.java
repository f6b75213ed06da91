/*
 * Tests the Amazon purchase flow against the PurchasingManager stub, which freshDb resets before
 * each test. At start, entitled receipts from the purchase history become unprocessed transactions
 * and the history offset is saved. A replay of the history does not store them twice. A purchase
 * is saved as started at once. When the store answers unpaid, the purchase is removed and an error
 * is reported. When it answers paid, the purchase is stamped with a time and handed to the game.
 */
package com.norrivik.payment.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.norrivik.engine.DatabaseHelper;
import com.norrivik.engine.EngineActivity;
import com.norrivik.expansions.ExpansionsManager;
import com.norrivik.payment.PaymentExpansion;
import com.norrivik.payment.PaymentTransaction;
import com.norrivik.payment.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AmazonFlowTest {
    private Application app;
    private DatabaseHelper dbh;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dbh = TestSupport.freshDb(app);
    }

    private PaymentExpansion payments(ActivityController<EngineActivity> c) {
        return (PaymentExpansion) ExpansionsManager.getInstance(c.get()).getExpansion(PaymentExpansion.class);
    }

    @Test
    public void startKeepsEntitledReceiptsOnceAndTheOffset() throws Exception {
        // Of these three receipts only the two ENTITLED ones are kept; the CONSUMABLE one is
        // skipped. The SKU maps to a payment id such as coins_small, and the receipt's token
        // becomes customData.
        PurchasingManager.addReceipt(new Receipt("com.norrivik.coins.small", Item.ItemType.ENTITLED, "t1"));
        PurchasingManager.addReceipt(new Receipt("com.norrivik.coins.medium", Item.ItemType.CONSUMABLE, "t2"));
        PurchasingManager.addReceipt(new Receipt("com.norrivik.coins.large", Item.ItemType.ENTITLED, "t3"));
        ActivityController<EngineActivity> c = TestSupport.startEngine();

        List<PaymentTransaction> kept = dbh.getTransactions();
        assertEquals(2, kept.size());
        assertEquals("coins_small", kept.get(0).paymentId);
        assertEquals("coins_large", kept.get(1).paymentId);
        assertEquals("t3", kept.get(1).customData);
        assertTrue(kept.get(1).time > 0);
        // A processingTime of -1 marks a transaction the game has not processed yet.
        assertEquals(-1, kept.get(1).processingTime);
        // After three receipts the saved offset is "3", kept in preferences named by the store's
        // user id.
        assertEquals("3", app.getSharedPreferences(PurchasingManager.USER_ID, Context.MODE_PRIVATE).getString("offset", null));

        // Asked again from the beginning, the receipts already known are not kept twice.
        app.getSharedPreferences(PurchasingManager.USER_ID, Context.MODE_PRIVATE).edit().clear().commit();
        // With the offset cleared, the restart asks for the history from the beginning, yet the
        // count stays at 2.
        c.pause().stop().restart();
        TestSupport.idle();
        assertEquals(2, dbh.getTransactions().size());
    }

    @Test
    public void unpaidPurchaseIsDroppedAndReportedToTheGame() throws Exception {
        PaymentExpansion payments = payments(TestSupport.startEngine());
        // The purchase is stored before the store answers, with a "request-" customData and a time
        // of -1.
        payments.purchase("coins_small", 1);
        PaymentTransaction started = dbh.getTransactions().get(0);
        assertTrue(started.customData.startsWith("request-"));
        assertEquals(-1, started.time);

        // Idling lets the stub answer, unpaid by default, which removes the started row.
        TestSupport.idle();
        assertEquals(0, dbh.getTransactions().size());
        // The error carries the status as its ordinal, with null as its last argument.
        TestSupport.awaitLog("native", "payment.OnError(coins_small, "
                + PurchaseResponse.PurchaseRequestStatus.FAILED.ordinal() + ", null)");
    }

    @Test
    public void paidPurchaseIsStampedAndHandedToTheGame() throws Exception {
        // The answer is set before the engine starts so this purchase is paid.
        PurchasingManager.answerPurchases(PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL);
        PaymentExpansion payments = payments(TestSupport.startEngine());
        payments.purchase("coins_medium", 2);
        TestSupport.idle();

        List<PaymentTransaction> kept = dbh.getTransactions();
        assertEquals(1, kept.size());
        assertTrue(kept.get(0).time > 0);
        // Not processed yet: the one a resend at start would pick up.
        assertEquals(-1, kept.get(0).processingTime);
        // The game receives the kept row's internalId as the third argument.
        TestSupport.awaitLog("native", "payment.OnPurchase(coins_medium, 2, " + kept.get(0).internalId + ")");
    }
}
