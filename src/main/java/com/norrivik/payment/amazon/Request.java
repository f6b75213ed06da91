package com.norrivik.payment.amazon;

/**
 * A purchase that Amazon has been asked for and has not answered yet.
 */
public class Request {
	private final String mId;
	private final String mSku;
	private final String mName;

	public Request(String id, String sku, String name) {
		mId = id;
		mSku = sku;
		mName = name;
	}

	public String getId() {
		return mId;
	}

	public String getSku() {
		return mSku;
	}

	public String getName() {
		return mName;
	}

	@Override
	public String toString() {
		return mId + " " + mName + " (" + mSku + ")";
	}
}
