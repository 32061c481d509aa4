package com.telletia.infra.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.telletia.infra.utils.MyLog;

import java.lang.reflect.Method;

/**
 * Responding to the basic callbacks is dependent on the implementation of the user interface, this abstract class
 * encapsulates the methods of the user interface and make the call to the abstract methods.  
 */
public abstract class BillingUiHandler {
	/**
	 * Parameter types of Activity.startIntentSender(IntentSender, Intent, int flagsMask, int
	 * flagsValues, int extraFlags); getMethod needs them to match exactly.
	 */
	private static final Class[] START_INTENT_SENDER_SIG = new Class[] {
        IntentSender.class, Intent.class, int.class, int.class, int.class
    };
	private Method mStartIntentSender;
	/**
	 * One argument array is reused by every call and all five slots are rewritten before each
	 * invoke.
	 */
	private Object[] mStartIntentSenderArgs = new Object[5];
    private final Activity mActivity;

    public BillingUiHandler(Activity activity) {
        mActivity = activity;
        initCompatibilityLayer();
    }

    /**
     * The lookup runs once, at construction; a null result makes startBuyPageActivity use
     * PendingIntent.send instead.
     */
    private void initCompatibilityLayer() {
        try {
        	mStartIntentSender = mActivity.getClass()
                    .getMethod("startIntentSender", START_INTENT_SENDER_SIG);
        } catch (SecurityException e) {
        	mStartIntentSender = null;
        } catch (NoSuchMethodException e) {
        	mStartIntentSender = null;
        }
    }

    /**
     * This is called when a checkBillingSupported request is ready.
     * @param supported true if in-app billing is supported.
     */
    public abstract void onBillingSupported(boolean supported);
    
    /**
     * This is called when a requestPurchase response was received from the
     * Android Market server.
     */
    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, 
    	InAppBillingConsts.ResponseCode responseCode);
    
    /**
     * This is called when a restoreTransactions response was received from
     * the Android Market server.
     */
    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
    	InAppBillingConsts.ResponseCode responseCode);
    
    /**
     * Called when a notify message was sent by the Android Market server
     * to inform the application that a purchase state change occurred.
     */
    public abstract void onPurchaseStateChange(InAppBillingConsts.PurchaseState purchaseState, String itemId,
            long purchaseTime, String developerPayload);
  
    /**
     * Starts an Activity intent by calling startIntentSender()
     * Use compatibility code to try calling the new version of
     * startIntentSender() first; if that fails, call the old version.
     * @param pendingIntent the PendingIntent to start
     * @param intent the Intent to use to start the Activity
     */
    void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
        if (mStartIntentSender != null) {
        	// startIntentSender is available, launch the intent through it.
        	try {
        		mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
        		mStartIntentSenderArgs[1] = intent;
        		// The flags mask, flags values and extra flags are all zero, so no intent flags
        		// are changed.
        		mStartIntentSenderArgs[2] = Integer.valueOf(0);
        		mStartIntentSenderArgs[3] = Integer.valueOf(0);
        		mStartIntentSenderArgs[4] = Integer.valueOf(0);
        		mStartIntentSender.invoke(mActivity, mStartIntentSenderArgs);
        	} catch (Exception e) {
        		MyLog.printLog(this, "error starting activity", e);
        	}
        } else {
            // Fall back to sending the PendingIntent directly.
            try {
				pendingIntent.send(mActivity, 0 /* code */, intent);
			} catch (PendingIntent.CanceledException e) {
				MyLog.printLog(this, "error starting activity", e);
			}
        }
    }

 	/**
 	 * Callback for purchase state changes.
 	 */
 	void postPurchaseStateChange(final InAppBillingConsts.PurchaseState purchaseState, final String itemId,
 	        final long purchaseTime, final String developerPayload) {
 			// The subclass callback runs directly on the calling thread; nothing is posted
 			// elsewhere.
 			onPurchaseStateChange(purchaseState, itemId, purchaseTime, developerPayload);
 	}
 	
 	
    /**
     * This is called when a check for billing support is started.
     */
    public abstract void onCheckBillingSupported();
    
    /**
     * Called when a remote exception was thrown while the billing service was initialized.
     */
    public void remoteExceptionThrownOnInit(){
    		MyLog.printLog(this, "InApp Billing not possible - Market Version need updated");
    }

    /**
     * Called with the encrypted string value of the last bought product, 
     * which has to be sent for server verification.
     */
    public void sendToServerVerification(String encryptedMsg){
    	MyLog.printLog(this, "Send encrypted data to server for verification");
    }
}
