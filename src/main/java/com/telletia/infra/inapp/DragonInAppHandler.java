/*
 * Billing callback handler that ResponseHandler calls into once it is registered. It logs billing
 * results and tells the application API about failed purchase requests through
 * sendInternalInAppMsg. It keeps one flag saying the market app needs an update: a remote
 * exception during billing init sets it, and starting a billing-support check clears it. When an
 * encrypted purchase record arrives, it saves the send time in the app database and forwards the
 * record to the API for server verification.
 */
package com.telletia.infra.inapp;

import android.app.Activity;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.protocol.ApplicationGenAPI;
import com.telletia.infra.utils.MyLog;

public class DragonInAppHandler extends BillingUiHandler{
	
	/**
	 * True after remoteExceptionThrownOnInit and false again after onCheckBillingSupported;
	 * callers read it through isMarketVersionNeedUpdate.
	 */
	private boolean marketVersionNeedUpdate = false;
	/**
	 * Database key under which sendToServerVerification stores the send time as a decimal
	 * millisecond string.
	 */
	public static final String IN_APP_RESTORE_WAITING_DELAY = "InApp Restore Waiting Delay";
	/**
	 * 30000 ms is 30 seconds.
	 */
	public static final long IN_APP_RESTORE_WAITING_TIME = 30000;//in milliseconds
	private ApplicationGenAPI appApi;

	public DragonInAppHandler(Activity activity, ApplicationGenAPI appApi) {
		super(activity);
		this.appApi = appApi;
	}

	
	
	/**
	 * Check product is supported in this Market 
	 */
	@Override
	public void onBillingSupported(boolean supported) {
		MyLog.printLog(this, "supported: " + supported);
		if (supported) {
			MyLog.printLog(this, "InApp - Is supported");
		} else {
			MyLog.printLog(this, "InApp Problem - Is NOT supported");
		}
	}

	
	 /**
	   * Android calls this after the Android Market performs a purchase or refund operation
	   * on an item that was either ordered by this app or by another app using the 
	   * same account.
	   */
	  @Override
	 public void    onPurchaseStateChange(InAppBillingConsts.PurchaseState purchaseState, String itemId,
	          long purchaseTime, String developerPayload) {	
		 MyLog.printLog(this, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
		 // The payload can be null, so it is logged only when present.
		 if(developerPayload!=null)
			 MyLog.printLog(this, "developerPayload="+developerPayload);
			
		 // no state needs any handling here
		 switch (purchaseState) {
		 default:
			    break;
		 }
		 
	 }



	
	@Override
	public void    onRequestPurchaseResponse(BillingService.RequestPurchase request, InAppBillingConsts.ResponseCode responseCode) {
	  	MyLog.printLog(this, request.mProductId + ": " + responseCode);
	    // RESULT_OK sends nothing, since the request only reached the market server. A user cancel
	    // sends 0. Every other code, including ones not listed, sends 2.
	    switch( responseCode ) {
	    	case RESULT_OK            : MyLog.printLog(this, "purchase was successfully sent to market server");
	    								break;
	    	case RESULT_USER_CANCELED  : MyLog.printLog(this, "user canceled purchase");
	    								appApi.sendInternalInAppMsg(0);
	    								break;
	    	case RESULT_SERVICE_UNAVAILABLE: MyLog.printLog(this, "network connection is down");
	    								appApi.sendInternalInAppMsg(2);
	    								break;
	    	case RESULT_BILLING_UNAVAILABLE: MyLog.printLog(this, "user is ineligible for in-app billing, OR Billing API incorrect");
	    								appApi.sendInternalInAppMsg(2);
	    								break;
	    	case RESULT_ITEM_UNAVAILABLE: MyLog.printLog(this, "Android Market cannot find the requested item");
	    								appApi.sendInternalInAppMsg(2);
	    								break;
            case RESULT_DEVELOPER_ERROR: MyLog.printLog(this, "Application Error in request");
	    								appApi.sendInternalInAppMsg(2);
	    								break;
	    	case RESULT_ERROR         : MyLog.printLog(this, "unexpected server error");
	    								appApi.sendInternalInAppMsg(2);
	    								break;
	    	default                     :  MyLog.printLog(this, "purchase failed");
	    								appApi.sendInternalInAppMsg(2);
	    								break;
	    }
	}

	
	/**
	 * This is a reply to restore
	 */
	@Override
	public void    onRestoreTransactionsResponse(BillingService.RestoreTransactions request, InAppBillingConsts.ResponseCode responseCode) {
	    // Restore results are only logged and never reported to the API; codes not listed here are
	    // ignored.
	    switch( responseCode ) {
	    	case RESULT_OK            : MyLog.printLog(this, "completed RestoreTransactions request");
	    								break;
            case RESULT_DEVELOPER_ERROR: MyLog.printLog(this, "RestoreTransactions DEVELOPER error: " + responseCode);
	    								break;
	    	case RESULT_ERROR         : MyLog.printLog(this, "RestoreTransactions error: " + responseCode);
	    								break;
	    	default                     : break;
	    }
	}
	
	@Override
	public void remoteExceptionThrownOnInit() {
		super.remoteExceptionThrownOnInit();
		// This local hides the field of the same name, so the setter below is what actually sets
		// the flag.
		boolean marketVersionNeedUpdate = true;
		setMarketVersionNeedUpdate(marketVersionNeedUpdate);
	}



	@Override
	public void sendToServerVerification(String encryptedMsg) {
		super.sendToServerVerification(encryptedMsg);
		// ResponseHandler.sendToServerVerification sets this flag to true just before calling
		// here, so it is cleared again once a registered handler takes the message.
		ResponseHandler.isOrdersExists =  false;
		
		//remember when the verification was sent
		String time = System.currentTimeMillis() +"";
		// The timestamp is written before the API call, so the stored time marks when verification
		// was requested.
		AppGenManager.getInstance().getDB().update(IN_APP_RESTORE_WAITING_DELAY,time);
		
		//send message to server
		appApi.inAppVerifyTransaction(encryptedMsg);
	}
	
	private void setMarketVersionNeedUpdate(boolean marketVersionNeedUpdate) {
		this.marketVersionNeedUpdate = marketVersionNeedUpdate;
	}



	public boolean isMarketVersionNeedUpdate() {
		return marketVersionNeedUpdate;
	}


	@Override
	public void onCheckBillingSupported() {
		// Clearing the flag at the start of each support check means an earlier init failure shows
		// only if init throws again.
		setMarketVersionNeedUpdate(false);
	}




}
