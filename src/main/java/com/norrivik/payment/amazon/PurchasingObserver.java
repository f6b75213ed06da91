/*
 * Receives callbacks from the Amazon in-app purchasing SDK and links them to the engine's
 * PaymentManager and its transaction database. Once the SDK is available, it asks for the user id.
 * A successful answer stores the id and requests purchase updates from the offset saved in that
 * user's SharedPreferences file. Each purchase response is matched to an active request by request
 * id, and to a stored transaction whose customData holds that id. The result is posted to
 * PaymentManager as a Response. Purchase updates record entitled receipts not yet stored, save the
 * new offset and ask for further pages. mUserId is the shared state that picks the preferences
 * file and filters out other users' updates.
 */
package com.norrivik.payment.amazon;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.norrivik.engine.DatabaseHelper;
import com.norrivik.engine.EngineActivity;
import com.norrivik.engine.Log;
import com.norrivik.payment.PaymentManager;
import com.norrivik.payment.PaymentTransaction;

import java.util.List;

public class PurchasingObserver extends BasePurchasingObserver {
	private static final String TAG = "Amazon-IAP";
	
	/**
	 * Key in the per-user preferences file that holds the last purchase-updates offset.
	 */
	private static final String OFFSET = "offset"; 
	/**
	 * Set by a successful user id response, or replaced when a purchase response reports a
	 * different user. It is null after a failed id request.
	 */
	private String mUserId;
	private final Context mContext;
	/**
	 * Supplies the system name used to match stored transactions and the default listener given to
	 * each Response.
	 */
	private final PaymentSystem mPaymentSystem;

	public PurchasingObserver(Context context, PaymentSystem paymentSystem) {
		super(context);
		mContext = context;
        mPaymentSystem = paymentSystem;
	}

	@Override
	public void onSdkAvailable(boolean isSandboxMode) {
		// The answer arrives in onGetUserIdResponse, which then starts the purchase-updates sync.
		String requestId = PurchasingManager.initiateGetUserIdRequest();
		Log.v(TAG, "onSdkAvailable recieved: Response -" + isSandboxMode
				+ " :" + requestId);
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
		Log.v(TAG, "onGetUserIdResponse recieved: Response -"
				+ getUserIdResponse);
		Log.v(TAG, "RequestId:" + getUserIdResponse.getRequestId());
		Log.v(TAG,
				"IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());

		if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
			mUserId = getUserIdResponse.getUserId();
			Context context = mContext.getApplicationContext();
			// The preferences file is named after the user id, so each user resumes from their own
			// offset. With no saved key, the default is Offset.BEGINNING, so the whole history is
			// requested.
			SharedPreferences sharedPreferences = context
					.getSharedPreferences(mUserId, Context.MODE_PRIVATE);

			String offset = sharedPreferences.getString(OFFSET,
					Offset.BEGINNING.toString());
			Offset save = Offset.fromString(offset);

			PurchasingManager.initiatePurchaseUpdatesRequest(save);
		} else {
			// With no current user, onPurchaseUpdatesResponse's user id check fails for every
			// reply, so updates are ignored.
			mUserId = null;
		}
	}

	@Override
	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
		Log.v(TAG, "onItemDataResponse recieved");
		Log.v(TAG,
				"ItemDataRequestStatus"
						+ itemDataResponse.getItemDataRequestStatus());
		Log.v(TAG, "ItemDataRequestId" + itemDataResponse.getRequestId());
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		try {
            Log.v(TAG,"onPurchaseResponse recieved");
            Log.v(TAG,"PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
            String currentUserId = mUserId;
            String responseUserId = purchaseResponse.getUserId();
            // A purchase reported for another user switches mUserId to that user and restarts the
            // updates sync from that user's saved offset.
            if (!responseUserId.equals(currentUserId))
            {
                mUserId = responseUserId;
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(mUserId, Context.MODE_PRIVATE);
                String offsetString =  sharedPreferences.getString(OFFSET, Offset.BEGINNING.toString());
                PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(offsetString));
            }
            
            getSharedPreferencesForCurrentUser();
            getSharedPreferencesEditor();
            
            final String requestId = purchaseResponse.getRequestId();
            PaymentManager pm = PaymentManager.getInstance();
            
            // Only a response whose request id matches an active request is handled; otherwise
            // nothing is posted.
            Request request = (Request)pm.getActiveRequest(new RequestByIdFilter().setId(requestId));	         	
            if (request != null) {
            DatabaseHelper databaseHelper = DatabaseHelper.getHelper(EngineActivity.getInstance());
            PaymentTransaction.dump(databaseHelper.getTransactions());
            	// Selects the pending transaction stored for this request: same payment system
            	// name and customData equal to the request id.
            	List<PaymentTransaction> tr = databaseHelper.getTransactions(new DatabaseHelper.IObjectFilter() {
    			    @Override
    				public boolean filter(Object obj) {
    					PaymentTransaction transaction = (PaymentTransaction)obj;
    					if (!mPaymentSystem.getName().equals(transaction.paymentSystem))
                            return false;
                        
    					 return transaction.customData.equals(requestId);  
    				}
    			});
            	
            	// More than one match is only logged; the first one is used either way.
            	if (tr.size() > 1)
            		Log.d(TAG, "transactions != 1");
            	
            	PaymentTransaction transaction = tr.get(0);
            	 
               // The Response takes the sku and name from the request, and the quantity and
               // internal id from the stored transaction, so the listener can link it to the
               // database record.
               Response response = new Response(); 
               response.setListener(mPaymentSystem.getDefaultListener());
               response.setSku(request.getSku());
               response.setName(request.getName());  	              	
               response.setAmount(transaction.quantity);
               response.setInternalId(transaction.internalId);
                 
	            switch(purchaseResponse.getPurchaseRequestStatus()) {
				case SUCCESSFUL:
				// An already entitled item is reported to the listener the same way as a new
				// successful purchase.
				case ALREADY_ENTITLED:
						Receipt receipt = purchaseResponse.getReceipt();
						switch (receipt.getItemType()) {
						case SUBSCRIPTION:
							// The exception is caught at the end of this method and passed to
							// Error.processException, so no response is posted and the request
							// stays active.
							throw new Exception("Amazon Subscriptions is not supported!");
						case ENTITLED:
						case CONSUMABLE:
							// Resaving the transaction with a fresh time records the completed
							// purchase; the receipt's sku then replaces the request's sku.
							transaction.time = System.currentTimeMillis(); 
							databaseHelper.saveTransaction(transaction);
							response.setSku(receipt.getSku());
							response.setStatus(Response.Status.PURCHASE);
						default:
							break;
						}
						break;
				case FAILED:
					Log.v(TAG,"Failed purchase for request" + request);
                    // On failure the pending transaction is deleted, and the error code is the
                    // ordinal of the request status.
                    databaseHelper.deleteTransaction(transaction.internalId);
					response.setErrorCode(PurchaseResponse.PurchaseRequestStatus.FAILED.ordinal());
					response.setStatus(Response.Status.ERROR);
					break;
				case INVALID_SKU:
					Log.v(TAG,"Invalid Sku for request " + request);
                    databaseHelper.deleteTransaction(transaction.internalId);
					response.setErrorCode(PurchaseResponse.PurchaseRequestStatus.INVALID_SKU.ordinal());
					response.setStatus(Response.Status.ERROR);
					break;
				default:
					break;
				}
	            // The response is posted before the active request is removed.
	            pm.postResponse(response);
	            pm.removeActiveRequest(request);
            }
		} catch (Exception e) {
			com.norrivik.engine.Error.processException("amazon-onPurchaseResponse", e);
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(
			PurchaseUpdatesResponse purchaseUpdatesResponse) {
		try {
            Log.v(TAG,"onPurchaseUpdatesRecived recieved: Response -" + purchaseUpdatesResponse);
            Log.v(TAG,"PurchaseUpdatesRequestStatus:" + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
            Log.v(TAG,"RequestID:" + purchaseUpdatesResponse.getRequestId());

            // The editor belongs to the preferences file of mUserId as it stands at entry, so the
            // offset below is saved for that user.
            SharedPreferences.Editor editor = getSharedPreferencesEditor();
            String currentUserId = mUserId;

            // A reply for someone other than the current user is dropped without saving an offset.
            if (!purchaseUpdatesResponse.getUserId().equals(currentUserId))
                return;
            
            DatabaseHelper databaseHelper = DatabaseHelper.getHelper(mContext);
            // All stored amazon transactions are loaded once and used below to avoid recording the
            // same entitlement twice.
            List<PaymentTransaction> dbTransactions = databaseHelper.getTransactions(new DatabaseHelper.IObjectFilter() {					
				@Override
			    public boolean filter(Object obj) {
					PaymentTransaction transaction = (PaymentTransaction)obj;
				    return "amazon".equals(transaction.paymentSystem);
			    }
			});
            
            // Any revoked sku throws before receipts are processed, so the whole page is skipped
            // and its offset is not saved.
            for(String sku : purchaseUpdatesResponse.getRevokedSkus())
            {
		        Log.v(TAG,"Revoked Sku:" + sku);
                throw new Exception("Amaozn revoke is not supported");
            }

            // A FAILED status leaves the saved offset unchanged, so the next sync starts again
            // from the same point.
            if (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus() != PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED) 
            { 
                for(Receipt receipt : purchaseUpdatesResponse.getReceipts())
                {
                	String sku = receipt.getSku();
                    // Only entitled receipts are recorded; consumable and subscription receipts in
                    // updates are skipped.
                    if(receipt.getItemType() == Item.ItemType.ENTITLED)
                    {
                    	PaymentTransaction t = null;
                    	// An entitlement counts as already stored when a transaction's paymentId
                    	// equals the request name mapped from the sku. For example, if the sku
                    	// maps to "X" and a transaction with paymentId "X" exists, nothing is
                    	// added.
                    	for (PaymentTransaction tr : dbTransactions) {
                    		 if ("amazon".equals(tr.paymentSystem)) {
                    		     if (tr.paymentId.equals(PaymentManager.getInstance().getRequestNameBySku("amazon", sku))) {
                    			      t = tr;
                    			      break;
                    		     }
                    		 } 
                    	 }

                         if (t == null)
                         {
                        	 PaymentManager pm =  PaymentManager.getInstance();
                        	 // A restored entitlement is saved with quantity 1, and its customData
                        	 // is the receipt's purchase token rather than a request id.
                        	 t = new PaymentTransaction();
                        	 t.paymentId = pm.getRequestNameBySku("amazon", sku);
                        	 t.paymentSystem = "amazon";
                        	 t.quantity = 1;
                        	 t.time = System.currentTimeMillis();
                        	 t.customData = receipt.getPurchaseToken(); 
                        	 databaseHelper.saveTransaction(t);
                         }                    	
                    }
                }

                // Saving the offset after the page is processed means a later sync resumes after
                // these receipts.
                Offset offset = purchaseUpdatesResponse.getOffset();
                editor.putString(OFFSET, offset.toString());
                editor.commit();

                if(purchaseUpdatesResponse.isMore())
                {
                    Log.v(TAG,"Initiating Another Purchase Updates with offset: " + offset.toString());
                    // The next page comes back to this method, which repeats the process until
                    // isMore is false.
                    PurchasingManager.initiatePurchaseUpdatesRequest(offset);
                }
            }
                
		} catch (Exception e) {
			com.norrivik.engine.Error.processException(TAG, e);
		}
	}
    
	 /**
	  * Opens the preferences file named by mUserId.
	  */
	 private SharedPreferences getSharedPreferencesForCurrentUser() {
	        final SharedPreferences settings = mContext.getSharedPreferences(this.mUserId, Context.MODE_PRIVATE);
	        return settings;
	 }
	    private SharedPreferences.Editor getSharedPreferencesEditor()
	    {
	        final SharedPreferences settings = getSharedPreferencesForCurrentUser();
	        return settings.edit();
	    }
}
