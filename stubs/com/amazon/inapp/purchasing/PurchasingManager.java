// Stand-in for Amazon in-app purchasing (a billing service, not rebuilt here). It answers unpaid:
// a purchase request comes back FAILED and the purchase history holds no receipts, unless a
// test's own call (answerPurchases, addReceipt) says otherwise. It answers the registered
// observer on the main thread, as the service does; the user is a fixed local one.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PurchasingManager {
    public static final String USER_ID = "local-user";
    private static final int PAGE_SIZE = 2;

    private static BasePurchasingObserver observer;
    private static PurchaseResponse.PurchaseRequestStatus purchaseStatus = PurchaseResponse.PurchaseRequestStatus.FAILED;
    private static final List<Receipt> history = new ArrayList<Receipt>();
    private static int nextRequest;

    private PurchasingManager() {
    }

    /** A test's call: how the next purchases are answered (FAILED unless a test says otherwise). */
    public static synchronized void answerPurchases(PurchaseResponse.PurchaseRequestStatus status) {
        purchaseStatus = status;
    }

    /** A test's call: a receipt already in the user's purchase history. */
    public static synchronized void addReceipt(Receipt receipt) {
        history.add(receipt);
    }

    /** A test's call: back to unpaid, with an empty history and no observer. */
    public static synchronized void reset() {
        purchaseStatus = PurchaseResponse.PurchaseRequestStatus.FAILED;
        history.clear();
        observer = null;
    }

    public static synchronized void registerObserver(final BasePurchasingObserver o) {
        observer = o;
        post(new Runnable() {
            @Override
            public void run() {
                o.onSdkAvailable(true);
            }
        });
    }

    public static synchronized String initiateGetUserIdRequest() {
        final String id = requestId();
        final BasePurchasingObserver o = observer;
        post(new Runnable() {
            @Override
            public void run() {
                o.onGetUserIdResponse(new GetUserIdResponse(id, GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, USER_ID));
            }
        });
        return id;
    }

    public static synchronized String initiatePurchaseUpdatesRequest(Offset offset) {
        final String id = requestId();
        final BasePurchasingObserver o = observer;
        int from = Math.min(offset.position, history.size());
        int to = Math.min(from + PAGE_SIZE, history.size());
        Set<Receipt> page = new LinkedHashSet<Receipt>(history.subList(from, to));
        final PurchaseUpdatesResponse r = new PurchaseUpdatesResponse(id, USER_ID, page, new Offset(to), to < history.size());
        post(new Runnable() {
            @Override
            public void run() {
                o.onPurchaseUpdatesResponse(r);
            }
        });
        return id;
    }

    public static synchronized String initiatePurchaseRequest(String sku) {
        final String id = requestId();
        final BasePurchasingObserver o = observer;
        Receipt receipt = null;
        if (purchaseStatus == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL
                || purchaseStatus == PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED)
            receipt = new Receipt(sku, Item.ItemType.ENTITLED, "token-" + id);
        if (purchaseStatus == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL)
            history.add(receipt);
        final PurchaseResponse r = new PurchaseResponse(id, USER_ID, purchaseStatus, receipt);
        post(new Runnable() {
            @Override
            public void run() {
                o.onPurchaseResponse(r);
            }
        });
        return id;
    }

    private static String requestId() {
        return "request-" + (++nextRequest);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
