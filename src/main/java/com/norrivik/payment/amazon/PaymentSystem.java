package com.norrivik.payment.amazon;

import android.content.Context;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.norrivik.engine.DatabaseHelper;
import com.norrivik.engine.EngineActivity;
import com.norrivik.engine.Log;
import com.norrivik.payment.NativeDelegate;
import com.norrivik.payment.PaymentManager;
import com.norrivik.payment.PaymentTransaction;
import com.norrivik.payment.interfaces.IListener;

/**
 * Amazon in-app purchasing: registers the PurchasingObserver when payments start and starts
 * purchases. Its default listener hands the results to the game on the GL thread.
 */
public class PaymentSystem {
	private static final String TAG = "Amazon-IAP";
	public static final String NAME = "amazon";

	private final Context mContext;

	private final IListener mDefaultListener = new IListener() {
		@Override
		public void onPurchase(final String name, final int amount, final long internalId) {
			EngineActivity.getInstance().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					NativeDelegate.OnPurchase(name, amount, internalId);
				}
			});
		}

		@Override
		public void onCancel(final String name) {
			EngineActivity.getInstance().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					NativeDelegate.OnCancel(name);
				}
			});
		}

		@Override
		public void onError(final String name, final int errorCode, final String message) {
			EngineActivity.getInstance().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					NativeDelegate.OnError(name, errorCode, message);
				}
			});
		}
	};

	public PaymentSystem(Context context) {
		mContext = context;
	}

	public String getName() {
		return NAME;
	}

	public IListener getDefaultListener() {
		return mDefaultListener;
	}

	public void start() {
		PurchasingManager.registerObserver(new PurchasingObserver(mContext, this));
	}

	/**
	 * Asks Amazon for the item, keeps the request as active and saves its transaction (the
	 * request id as customData); PurchasingObserver.onPurchaseResponse finds both. An item that
	 * Amazon does not sell is answered at once with an error.
	 */
	public void purchase(String name, int quantity) {
		PaymentManager pm = PaymentManager.getInstance();
		String sku = pm.getSkuByRequestName(NAME, name);
		if (sku == null) {
			Log.w(TAG, "No amazon sku for " + name);
			pm.postResponse(new Response().setName(name).setStatus(Response.Status.ERROR).setListener(mDefaultListener));
			return;
		}
		String requestId = PurchasingManager.initiatePurchaseRequest(sku);
		pm.addActiveRequest(new Request(requestId, sku, name));

		PaymentTransaction t = new PaymentTransaction();
		t.paymentId = name;
		t.paymentSystem = NAME;
		t.quantity = quantity;
		t.customData = requestId;
		DatabaseHelper.getHelper(mContext).saveTransaction(t);
	}
}
