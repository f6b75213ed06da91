package com.norrivik.payment.interfaces;

/**
 * Receives the result of a purchase: the item's name, and for a purchase its amount and the
 * internal id of its transaction (the id the game hands back to EngineActivity.purchaseProcessed).
 */
public interface IListener {
	void onPurchase(String name, int amount, long internalId);

	void onCancel(String name);

	void onError(String name, int errorCode, String message);
}
