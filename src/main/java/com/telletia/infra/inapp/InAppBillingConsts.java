package com.telletia.infra.inapp;

/**
 * Constants of Android Market in-app billing (v2).
 */
public class InAppBillingConsts {

	/** Market response codes, in Market order (0 to 6). */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
	}

	/** Market purchase states, in Market order (0 to 2). */
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}
}
