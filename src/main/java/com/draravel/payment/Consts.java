/*
 * Holds the strings and codes shared by BillingService, its request and reply Bundles and the
 * service's broadcasts, and maps the service's int response codes to ResponseCode.
 */
package com.draravel.payment;

/**
 * The names and codes of the market billing service's protocol.
 */
public class Consts {
	/**
	 * The response codes of the billing service, in the order of their values.
	 */
	public enum ResponseCode {
		/**
		 * The order is the protocol: valueOf(int) reads a code as an index here, so 0 is
		 * RESULT_OK, 1 RESULT_USER_CANCELED and 6 RESULT_ERROR, and reordering would change the
		 * meaning of every code.
		 */
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

		/**
		 * Looks up the response code of an int.
		 * 
		 * @param index
		 *            the code that the billing service gave
		 * @return its ResponseCode; RESULT_ERROR for an unknown code
		 */
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = ResponseCode.values();
			// A missing extra read as -1, or an index of 7 or more, gives RESULT_ERROR rather than
			// an exception.
			if (index < 0 || index >= values.length) {
				return RESULT_ERROR;
			}
			return values[index];
		}
	}

	// Binding to the billing service
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	/**
	 * Set as the bind intent's package, so the bind resolves only within this package.
	 */
	public static final String MARKET_PACKAGE = "com.android.vending";

	// The billing service's broadcasts and their extras
	public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
	public static final String INAPP_REQUEST_ID = "request_id";
	public static final String INAPP_RESPONSE_CODE = "response_code";
	public static final String INAPP_SIGNED_DATA = "inapp_signed_data";

	// The keys of a request's Bundle and of its reply
	public static final String BILLING_REQUEST = "BILLING_REQUEST";
	public static final String API_VERSION = "API_VERSION";
	public static final String PACKAGE_NAME = "PACKAGE_NAME";
	public static final String ITEM_ID = "ITEM_ID";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String PURCHASE_INTENT = "PURCHASE_INTENT";
	public static final String REQUEST_ID = "REQUEST_ID";

	// The requests
	public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
	public static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";
}
