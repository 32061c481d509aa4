package com.telletia.infra.inapp;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.telletia.infra.utils.MyLog;

/**
 * Client of the Android Market in-app billing (v2) service. That service is gone and this client
 * carries no Market protocol, so billing is always reported as not supported: nothing is ever
 * bought, restored or confirmed. Answers go out through ResponseHandler.
 */
public class BillingService extends Service implements ServiceConnection {

	private static final String MARKET_BILLING_BIND = "com.android.vending.billing.MarketBillingService.BIND";
	private boolean bound;

	public class RequestPurchase {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	public class RestoreTransactions {
	}

	public void setContext(Context context) {
		attachBaseContext(context);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public boolean checkBillingSupported() {
		ResponseHandler.onCheckBillingSupported();
		try {
			bound = bindService(new Intent(MARKET_BILLING_BIND).setPackage("com.android.vending"), this, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			MyLog.printException(this, e, "Market billing service refused the bind");
		}
		MyLog.printLog(this, "Market billing service bound: ", bound);
		// Even a service that binds cannot be spoken to here, so the answer is "not supported".
		unbind();
		ResponseHandler.checkBillingSupportedResponse(false);
		return false;
	}

	/** false: the request could not be sent (there is no billing service). */
	public boolean requestPurchase(String productId, String developerPayload) {
		MyLog.printLog(this, "requestPurchase not sent, billing unavailable: ", productId);
		return false;
	}

	public void restoreTransactions() {
		ResponseHandler.responseCodeReceived(this, new RestoreTransactions(), InAppBillingConsts.ResponseCode.RESULT_BILLING_UNAVAILABLE);
	}

	/** Nothing was ever delivered by a Market service, so there is nothing to confirm. */
	public void confirmNotifyId(String[] notifyIds) {
		MyLog.printLog(this, "confirmNotifyId ignored, billing unavailable: ", notifyIds.length);
	}

	public void unbind() {
		if (bound) {
			unbindService(this);
			bound = false;
		}
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		MyLog.printLog(this, "onServiceConnected ", name);
	}

	public void onServiceDisconnected(ComponentName name) {
		bound = false;
	}
}
