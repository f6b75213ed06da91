// Stand-in for Amazon in-app purchasing (a billing service, not rebuilt here): see PurchasingManager.
package com.amazon.inapp.purchasing;

public class ItemDataResponse {
    public enum ItemDataRequestStatus { SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED }

    private final String requestId;
    private final ItemDataRequestStatus status;

    ItemDataResponse(String requestId, ItemDataRequestStatus status) {
        this.requestId = requestId;
        this.status = status;
    }

    public String getRequestId() {
        return requestId;
    }

    public ItemDataRequestStatus getItemDataRequestStatus() {
        return status;
    }
}
