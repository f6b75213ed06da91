/*
 * Tests checkPromocode end to end against a local server on the port of the app's promo URL. Each
 * check clears the log and waits for the promocodeChecked line with the expected code. The codes
 * seen are 0 for an accepted code, 1 for a rejected one, and 2 when the request fails or the
 * server answers with an error page.
 */
package com.norrivik.payment;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.norrivik.engine.EngineActivity;
import com.norrivik.engine.R;
import com.norrivik.promo.PromoServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class PromoCheckTest {
    /**
     * Clearing the log first keeps an earlier check's line from satisfying the wait.
     */
    private void check(String code, int result) throws Exception {
        ShadowLog.clear();
        EngineActivity.checkPromocode(code);
        TestSupport.awaitLog("NativeEngine", "promocodeChecked(" + result + ")");
    }

    @Test
    public void checkPromocodeHandsTheServersAnswerToTheGame() throws Exception {
        TestSupport.freshDb(RuntimeEnvironment.getApplication());
        EngineActivity activity = TestSupport.startEngine().get();
        // The server must listen where promo_code_url points, so only its port is taken.
        int port = new URL(activity.getString(R.string.promo_code_url)).getPort();

        PromoServer server = PromoServer.start(port, "WELCOME");
        try {
            check("WELCOME", 0);
            check("WELCOME", 0); // used already by this email: errorCode 3, still accepted
            check("NOPE", 1);
            TestSupport.idle();
            // After idling, the root holds just its two original children, so the wait screen
            // shown during the checks is gone.
            assertEquals("wait screen hidden", 2, ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildCount());
        } finally {
            server.stop();
        }
        check("WELCOME", 2); // no server: the request failed

        // A server answering HTTP 500 with an HTML page; the game gets the same code 2 as with no
        // server.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        broken.createContext("/", exchange -> {
            byte[] page = "<html>down</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(500, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        broken.start();
        try {
            check("WELCOME", 2);
        } finally {
            broken.stop(0);
        }
    }
}
