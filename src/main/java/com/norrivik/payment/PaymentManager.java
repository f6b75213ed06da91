package com.norrivik.payment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norrivik.engine.DatabaseHelper;
import com.norrivik.engine.Log;
import com.norrivik.engine.R;
import com.norrivik.payment.interfaces.IResponse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The payment systems' common part: the purchasable items of res/raw/payment (one line each: the
 * item's name, then system=sku for each payment system that sells it), the requests a payment
 * system has started and not yet had answered, and the delivery of responses on the main thread.
 */
public class PaymentManager {
	private static final String TAG = "payment";

	private static PaymentManager sInstance;

	private final List<Object> mActiveRequests = new ArrayList<Object>();
	// system -> (sku -> name) and system -> (name -> sku)
	private final Map<String, Map<String, String>> mNamesBySku = new HashMap<String, Map<String, String>>();
	private final Map<String, Map<String, String>> mSkusByName = new HashMap<String, Map<String, String>>();

	public static synchronized PaymentManager getInstance() {
		if (sInstance == null)
			sInstance = new PaymentManager();
		return sInstance;
	}

	/**
	 * Reads the items of res/raw/payment; lines starting with # are comments.
	 */
	public synchronized void loadItems(Context context) {
		mNamesBySku.clear();
		mSkusByName.clear();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(R.raw.payment), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0 || line.startsWith("#"))
						continue;
					String[] parts = line.split("\\s+");
					for (int i = 1; i < parts.length; i++) {
						int eq = parts[i].indexOf('=');
						if (eq <= 0)
							continue;
						String system = parts[i].substring(0, eq);
						String sku = parts[i].substring(eq + 1);
						map(mNamesBySku, system).put(sku, parts[0]);
						map(mSkusByName, system).put(parts[0], sku);
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			com.norrivik.engine.Error.processException("payment-items", e);
		}
	}

	private static Map<String, String> map(Map<String, Map<String, String>> maps, String system) {
		Map<String, String> m = maps.get(system);
		if (m == null) {
			m = new HashMap<String, String>();
			maps.put(system, m);
		}
		return m;
	}

	/**
	 * The item's name for a payment system's sku; an sku that no item lists is its own name.
	 */
	public synchronized String getRequestNameBySku(String system, String sku) {
		Map<String, String> m = mNamesBySku.get(system);
		String name = m == null ? null : m.get(sku);
		return name == null ? sku : name;
	}

	/**
	 * The sku of an item in a payment system, or null when the system does not sell it.
	 */
	public synchronized String getSkuByRequestName(String system, String name) {
		Map<String, String> m = mSkusByName.get(system);
		return m == null ? null : m.get(name);
	}

	public synchronized void addActiveRequest(Object request) {
		mActiveRequests.add(request);
	}

	/**
	 * The first active request that the filter accepts, or null.
	 */
	public synchronized Object getActiveRequest(DatabaseHelper.IObjectFilter filter) {
		for (Object request : mActiveRequests)
			if (filter.filter(request))
				return request;
		return null;
	}

	public synchronized void removeActiveRequest(Object request) {
		mActiveRequests.remove(request);
	}

	/**
	 * Runs the response on the main thread, where it tells its listener.
	 */
	public void postResponse(IResponse response) {
		new Handler(Looper.getMainLooper()).post(response);
	}

	/**
	 * The game has processed the purchase (EngineActivity has stamped and saved the transaction).
	 */
	public void purchaseProcessed(PaymentTransaction transaction) {
		Log.d(TAG, "purchase processed: " + transaction);
	}
}
