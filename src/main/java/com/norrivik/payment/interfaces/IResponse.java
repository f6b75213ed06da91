package com.norrivik.payment.interfaces;

/**
 * A payment system's answer; PaymentManager.postResponse runs it on the main thread, and it tells
 * its listener.
 */
public interface IResponse extends Runnable {
	IResponse setListener(IListener listener);

	long getInternalId();

	void setInternalId(long id);
}
