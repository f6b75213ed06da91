// Stand-in for Amazon in-app purchasing (a billing service, not rebuilt here): see PurchasingManager.
package com.amazon.inapp.purchasing;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class PurchaseUpdatesResponse {
    public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

    private final String requestId;
    private final String userId;
    private final Set<Receipt> receipts;
    private final Offset offset;
    private final boolean more;

    PurchaseUpdatesResponse(String requestId, String userId, Set<Receipt> receipts, Offset offset, boolean more) {
        this.requestId = requestId;
        this.userId = userId;
        this.receipts = new LinkedHashSet<Receipt>(receipts);
        this.offset = offset;
        this.more = more;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getUserId() {
        return userId;
    }

    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
        // Always SUCCESSFUL in this stub, whatever happened; the Amazon SDK's response can report
        // FAILED.
        return PurchaseUpdatesRequestStatus.SUCCESSFUL;
    }

    public Set<Receipt> getReceipts() {
        return receipts;
    }

    public Set<String> getRevokedSkus() {
        // Always empty in this stub; the Amazon service can report revoked SKUs.
        return Collections.emptySet();
    }

    public Offset getOffset() {
        return offset;
    }

    public boolean isMore() {
        return more;
    }
}
