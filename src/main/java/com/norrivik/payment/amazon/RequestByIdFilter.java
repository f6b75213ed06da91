package com.norrivik.payment.amazon;

import com.norrivik.engine.DatabaseHelper;

/**
 * Finds the active Amazon request with the given request id.
 */
public class RequestByIdFilter implements DatabaseHelper.IObjectFilter {
	private String mId;

	public RequestByIdFilter setId(String id) {
		mId = id;
		return this;
	}

	@Override
	public boolean filter(Object o) {
		return o instanceof Request && ((Request) o).getId().equals(mId);
	}
}
