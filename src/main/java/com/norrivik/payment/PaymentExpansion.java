package com.norrivik.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.norrivik.expansions.ActivityState;
import com.norrivik.expansions.Expansion;
import com.norrivik.payment.amazon.PaymentSystem;
import com.norrivik.payment.amazon.Response;

/**
 * The payments' expansion: loads the purchasable items, starts the payment system when the
 * activity starts, and is the game's way to buy an item or to have a purchase delivered again.
 */
public class PaymentExpansion extends Expansion {
	private final PaymentSystem mPaymentSystem;

	public PaymentExpansion(Context context) {
		super(context);
		PaymentManager.getInstance().loadItems(context);
		mPaymentSystem = new PaymentSystem(context);
	}

	@Override
	public void onActivityStateChange(ActivityState state, Activity activity, Handler handler) {
		if (state == ActivityState.START)
			mPaymentSystem.start();
	}

	public void purchase(String name, int quantity) {
		mPaymentSystem.purchase(name, quantity);
	}

	/**
	 * Hands a purchase that the game has not processed yet to the game again.
	 */
	public void resendTransaction(String paymentId, int quantity, long internalId) {
		Response response = new Response().setName(paymentId).setAmount(quantity).setStatus(Response.Status.PURCHASE);
		response.setInternalId(internalId);
		response.setListener(mPaymentSystem.getDefaultListener());
		PaymentManager.getInstance().postResponse(response);
	}
}
