/*
 * Static relay between billing code and the UI. It holds a single registered BillingListener and
 * forwards each billing event to it. Events are silently dropped while none is registered. Remote
 * exceptions are only logged here.
 */
package com.draravel.payment;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.draravel.payment.BillingService.RequestPurchase;
import com.draravel.payment.BillingService.RestoreTransactions;
import com.draravel.payment.Consts.ResponseCode;

import java.util.List;

public class ResponseHandler {
	/**
	 * Process-wide slot holding one listener; the most recent registration wins.
	 */
	private static BillingListener billingListener = null;

	/**
	 * Forwards the result of the billing support check to the registered
	 * listener.
	 * 
	 * @param supported
	 *            true if in-app billing is supported.
	 */
	public static void checkBillingSupported(boolean supported) {
		if (billingListener != null) {
			billingListener.checkBillingSupported(supported);
		}
	}

	/**
	 * Asks the registered listener to start the buy page activity.
	 */
	public static void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
		// Without a listener there is no activity to start from, so no buy page opens.
		if (billingListener != null) {
			billingListener.startBuyPageActivity(pendingIntent, intent);
		}
	}

	/**
	 * Forwards the response code of a purchase request to the registered
	 * listener.
	 * 
	 * @param context
	 * 
	 * @param request
	 *            the RequestPurchase request that generated this response
	 * @param responseCode
	 *            the response status code for the request
	 */

	public static void responseCodeReceived(Context context,
			RequestPurchase request, ResponseCode responseCode) {
		// Overload chosen by the static type of request; this one feeds onRequestPurchaseResponse,
		// the other onRestoreTransactionsResponse.
		if (billingListener != null) {
			billingListener.onRequestPurchaseResponse(request, responseCode);
		}
	}

	/**
	 * Forwards the response code of a restore transactions request to the
	 * registered listener.
	 * 
	 * @param context
	 * @param request
	 *            the RestoreTransactions request that generated this response
	 * @param responseCode
	 *            the response status code for the request
	 */
	public static void responseCodeReceived(Context context,
			RestoreTransactions request, ResponseCode responseCode) {
		if (billingListener != null) {
			billingListener.onRestoreTransactionsResponse(request, responseCode);
		}

	}

	/**
	 * Forwards the list of purchased product IDs to the registered listener.
	 * 
	 * @param ids
	 *            the purchased product IDs
	 */

	public static void purchasedResponse(List<String> ids) {
		// The list reaches the listener unchanged, and BillingBaseActivity calls contains on it,
		// so it is expected to be non-null.
		if (billingListener != null) {
			billingListener.onPurchasedResponse(ids);
		}
	}

	/**
	 * Register a {@link BillingListener}
	 * 
	 * @param listener
	 *            The {@link BillingListener}
	 */
	public static void registerBillingListener(BillingListener listener) {
		// Replaces any earlier listener without notifying it.
		billingListener = listener;
	}

	/**
	 * Unregister a {@link BillingListener}
	 * 
	 * @param listener
	 *            The {@link BillingListener}
	 */
	public static void unregisterBillingListener(BillingListener listener) {
		// Clears the slot whatever listener is passed, so later events are dropped until the next
		// registration.
		billingListener = null;
	}

	/**
	 * Handle {@link RemoteException}
	 * 
	 * @param e
	 *            The {@link RemoteException} caught
	 */
	public static void onRemoteException(RemoteException e) {
		// Logs with the same tag as BillingListener.onRemoteException but does not call the
		// listener.
		Log.e("acme.payment", "Remote Exception: ", e);
	}

}
