/*
 * Robolectric tests of what happens once the game reports a purchase as processed. The saved
 * transaction gets a processing time, and the local promo server receives a post for each purchase
 * carrying a promo code. Resending hands an unprocessed purchase back to the native side. The
 * database is reset before the engine starts so the engine works on this test's empty store.
 */
package com.norrivik.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norrivik.engine.DatabaseHelper;
import com.norrivik.engine.EngineActivity;
import com.norrivik.engine.NativeEngineCallbacks;
import com.norrivik.engine.R;
import com.norrivik.expansions.ExpansionsManager;
import com.norrivik.promo.PromoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PurchaseProcessedTest {
    private DatabaseHelper dbh;
    private PromoServer server;
    private EngineActivity activity;

    @Before
    public void setUp() throws Exception {
        dbh = TestSupport.freshDb(RuntimeEnvironment.getApplication());
        activity = TestSupport.startEngine().get();
        // The port comes from the app's own promo URL, so the app's posts reach this local server.
        server = PromoServer.start(new URL(activity.getString(R.string.promo_code_url)).getPort(), "WELCOME");
    }

    @After
    public void tearDown() {
        server.stop();
        // The static promo code is cleared so a code set in one test is not posted by the next.
        NativeEngineCallbacks.promocode = null;
    }

    /**
     * Saves a transaction with a current time, reports it processed by row id, and idles the main
     * looper so the posted work runs; returns that row id.
     */
    private long processed(String name) throws Exception {
        PaymentTransaction t = TransactionStoreTest.transaction(name, 1);
        t.time = System.currentTimeMillis();
        long id = dbh.saveTransaction(t);
        EngineActivity.purchaseProcessed(id);
        TestSupport.idle();
        return id;
    }

    @Test
    public void processedPurchaseIsStampedAndSaved() throws Exception {
        long id = processed("coins_small");
        assertTrue(dbh.getTransaction(id).processingTime > 0);

        // An id with no row must not create one, so the store still holds exactly the one
        // transaction.
        EngineActivity.purchaseProcessed(id + 100);
        TestSupport.idle();
        assertEquals(1, dbh.getTransactions().size());
    }

    @Test
    public void promoCodeIsPostedWithThePurchase() throws Exception {
        processed("coins_small");
        // Set only before the second purchase, so the first post carries a different code and the
        // second carries FRIEND7.
        NativeEngineCallbacks.promocode = "FRIEND7";
        processed("coins_large");
        // The posts are made off the main thread and may arrive in either order, so they are
        // matched by purchaseId below.
        TestSupport.await("two purchase posts", () -> server.getPurchases().size() == 2);

        List<Map<String, String>> posts = server.getPurchases();
        Map<String, String> first = posts.get(0).get("purchaseId").equals("coins_small") ? posts.get(0) : posts.get(1);
        Map<String, String> second = first == posts.get(0) ? posts.get(1) : posts.get(0);
        assertEquals("0013TDI", first.get("promo_code"));
        // The email is the account that giveDevice added.
        assertEquals("player@example.com", first.get("email"));
        assertEquals(activity.getPackageName(), first.get("app_id"));
        assertEquals("FRIEND7", second.get("promo_code"));
        assertEquals("coins_large", second.get("purchaseId"));
    }

    @Test
    public void resendHandsTheUnprocessedPurchaseToTheGameAgain() throws Exception {
        PaymentExpansion payments = (PaymentExpansion) ExpansionsManager.getInstance(activity).getExpansion(PaymentExpansion.class);
        // Name, quantity and id must come back unchanged in the native log line, for example 3 and
        // 42 here.
        payments.resendTransaction("coins_small", 3, 42);
        TestSupport.awaitLog("native", "payment.OnPurchase(coins_small, 3, 42)");
    }
}
