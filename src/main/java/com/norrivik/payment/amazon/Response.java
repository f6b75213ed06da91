/*
 * Holds the outcome of one Amazon purchase request, which PurchasingObserver fills through chained
 * setters. run then reports it to the listener according to its status.
 */
package com.norrivik.payment.amazon;

import com.norrivik.payment.interfaces.IListener;
import com.norrivik.payment.interfaces.IResponse;

public class Response implements IResponse {
	public static enum Status {
		PURCHASE,
		CANCEL,
		ERROR,
		SENT
	};
	
    public Response() {
		super();
	}

	@Override
	public void run() {
			// PURCHASE passes the name, amount and internal id to onPurchase. CANCEL calls
			// onCancel. ERROR passes the error code to onError with a null third argument. SENT
			// calls nothing.
			switch (this.status) {
				case PURCHASE:
					this.listener.onPurchase(name, amount, internalId);
					break;
				case CANCEL:
					this.listener.onCancel(name);
					break;
				case ERROR:
					this.listener.onError(name, errorCode, null);
					break;
				default:
					break;
			}
	}
	
	/**
	 * Stored and readable through getSku, but run does not pass it to the listener.
	 */
	private String sku;
	private String name;
	/**
	 * For errors, PurchasingObserver stores the ordinal of PurchaseResponse.PurchaseRequestStatus
	 * here.
	 */
	private int errorCode;
	private Status status;
	private IListener listener;
	private int amount;

	@Override
	public IResponse setListener(IListener listener) {
		this.listener = listener;
		return this;
	}

	public String getName() {
		return name;
	}

	public Response setName(String name) {
		this.name = name;
		return this;
	}

	public String getSku() {
		return sku;
	}

	public Response setSku(String sku) {
		this.sku = sku;
		return this;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public Response setErrorCode(int errorCode) {
		this.errorCode = errorCode;
		return this;
	}
	
	public Status getStatus() {
		return status;
	}
	
	public Response setStatus(Status status) {
		this.status = status;
		return this;
	}
	
    public int getAmount() {
		return amount;
	}
	
	public Response setAmount(int amount) {
		this.amount = amount;
		return this;
	}

	/**
	 * Id of the stored payment transaction, which is handed to onPurchase.
	 */
	private long internalId;

	@Override
	public long getInternalId() {
		return internalId;
	}

	@Override
	public void setInternalId(long id) {
		internalId = id;
	}
}
