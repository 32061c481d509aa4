package com.telletia.infra.inapp;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.telletia.infra.utils.MyLog;

/**
 * The ResponseHandler contains the callback methods that are invoked when a
 * response or notification from Android Market is received.  Callbacks are provided for the following:
 * <ol>
 * <li>check billing supported
 * <li>request purchase
 * <li>purchase state changes
 * <li>restore transactions
 * </ol>
 * This class forwards the callbacks to the {@link BillingUiHandler}, if one is registered.
 */
public class ResponseHandler {
	
	/**
	 * There is at most one handler; register replaces any earlier one without notice.
	 */
	private static BillingUiHandler uiHandler;
	
	/**
	 * This is set true before verification is forwarded and reset by DragonInAppHandler's
	 * override; with no handler registered it stays true.
	 */
	public static boolean isOrdersExists = false;

	public static synchronized void register(BillingUiHandler observer) {
		uiHandler = observer;
	}
	
	/**
	 * The handler is cleared whatever argument is passed, even if a different handler was
	 * registered since.
	 */
	public static synchronized void unregister(BillingUiHandler ignored) {
		uiHandler = null;
	}
	
	
	/**
	 * the response that check if the market support the billing.
	 */
	public static void checkBillingSupportedResponse(boolean supported) {
		// Callbacks that arrive while no handler is registered are dropped.
		if (uiHandler != null) {
			uiHandler.onBillingSupported(supported);
		}
	}
	

	public static void onCheckBillingSupported() {
		if (uiHandler != null)
			uiHandler.onCheckBillingSupported();
	}

	
	/**
	 * Starts the activity represented by the specified PendingIntent.
	 */
	public static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
		// With no handler registered, the buy page is never started and only a log line is
		// written.
		if (uiHandler == null) {
			MyLog.printLog(ResponseHandler.class, "UI is not running");
		} else {
			uiHandler.startBuyPageActivity(pendingIntent, intent);
		}
	}


	
	/**
	 * Forwards a purchase state change to the registered handler.
	 */
	public static synchronized void purchaseResponse(final Context context,
	    final InAppBillingConsts.PurchaseState purchaseState, final String productId, final String orderId,
	    final long purchaseTime, final String developerPayload) {
		// Because this method is synchronized with register and unregister, the handler cannot
		// change between the null check and the call.
		if (uiHandler != null) {
			uiHandler.postPurchaseStateChange(purchaseState, productId, purchaseTime,
					developerPayload);
		}
	}
	
	
	
	/**
	 * Forwards the response code of a purchase request to the registered handler.
	 */
	public static void responseCodeReceived(final Context context,
	        final BillingService.RequestPurchase request, final InAppBillingConsts.ResponseCode responseCode) {
		MyLog.printLog(ResponseHandler.class, "responseCodeRecieved="+responseCode);

		if (uiHandler != null)
	    	  uiHandler.onRequestPurchaseResponse(request, responseCode);

	    return;

	}
	
	
	
	public static void responseCodeReceived(final Context context,
	        final BillingService.RestoreTransactions request, final InAppBillingConsts.ResponseCode responseCode) {
		MyLog.printLog(ResponseHandler.class, "RestoreTransactions responseCodeRecieved="+responseCode);

        if (uiHandler != null) {
        	 uiHandler.onRestoreTransactionsResponse(request, responseCode);
        }
        return;
    }
	
	
	public static void remoteExceptionThrownOnInit(){
		if(uiHandler != null){
			uiHandler.remoteExceptionThrownOnInit();
		}
	}
	
	
	
	public static void sendToServerVerification(String encryptedMsg){
		//for inAppTransactions string
		isOrdersExists = true;
		
		// The flag above is set even when no handler is registered to receive the message.
		if(uiHandler != null)
			uiHandler.sendToServerVerification(encryptedMsg);
	}
}
