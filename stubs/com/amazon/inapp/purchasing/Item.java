// Stand-in for Amazon in-app purchasing (a billing service, not rebuilt here): see PurchasingManager.
package com.amazon.inapp.purchasing;

public class Item {
    public enum ItemType { CONSUMABLE, ENTITLED, SUBSCRIPTION }
}
