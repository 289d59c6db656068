/*
 * Base for receivers of billing callbacks, holding the activity it serves. ResponseHandler
 * forwards billing results to the abstract methods and asks it to open the buy page.
 * startBuyPageActivity looks up Activity.startIntentSender by reflection once, caching the Method
 * and reusing a five-slot argument array. When that lookup fails, it falls back to
 * PendingIntent.send.
 */
package com.draravel.payment;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.Intent;
import android.content.IntentSender;
import android.os.RemoteException;
import android.util.Log;

import com.draravel.payment.BillingService.RequestPurchase;
import com.draravel.payment.BillingService.RestoreTransactions;
import com.draravel.payment.Consts.ResponseCode;

import java.lang.reflect.Method;
import java.util.List;

public abstract class BillingListener {
	/**
	 * Marks that the reflective lookup has run, so a failed lookup (null method) is not retried on
	 * later calls.
	 */
	private boolean initialized = false;
	private Method mStartIntentSender;
	/**
	 * Reused on every call; its slots follow the parameter order declared in
	 * initStartIntentSender.
	 */
	private Object[] mStartIntentSenderArgs = new Object[5];

	private Activity mActivity;

	public BillingListener(Activity activity) {
		mActivity = activity;
	}

	protected Activity getActivity() {
		return mActivity;
	}

	/**
	 * Called when a {@link RemoteException} is received; logs it by default.
	 * 
	 * @param e
	 *            The caught exception
	 */
	public void onRemoteException(RemoteException e) {
		Log.e("acme.payment", "Remote Exception: ", e);
	}

	/**
	 * Handle check billing supported
	 * 
	 * @param supported
	 *            Whether the client supports billing or not
	 */
	public abstract void checkBillingSupported(boolean supported);

	/**
	 * Handle the response to a request purchase
	 * 
	 * @param request
	 *            The {@link RequestPurchase} object that generated the request
	 * @param responseCode
	 *            The response code received for the request
	 */
	public abstract void onRequestPurchaseResponse(RequestPurchase request,
			ResponseCode responseCode);

	/**
	 * Handle the response to a restore transactions request
	 * 
	 * @param request
	 *            The {@link RestoreTransactions} object that generated the
	 *            request
	 * @param responseCode
	 *            The response code received for the request
	 */
	public abstract void onRestoreTransactionsResponse(
			RestoreTransactions request, ResponseCode responseCode);

	/**
	 * Handle the list of purchased product IDs
	 * 
	 * @param ids
	 *            The {@link List} of purchased product IDs
	 */
	public abstract void onPurchasedResponse(List<String> ids);

	/**
	 * Package-private; reached through ResponseHandler.startBuyPageActivity. Any failure is
	 * logged, not thrown, so the caller gets no signal that the page did not open.
	 */
	void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
		initStartIntentSender();
		if (mStartIntentSender != null) {
			try {
				// Start the buy page through Activity.startIntentSender so it
				// stays on the application's activity stack.
				mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
				mStartIntentSenderArgs[1] = intent;
				// The three ints fill startIntentSender's flagsMask, flagsValues and extraFlags;
				// zero in each leaves the intent's flags unchanged.
				mStartIntentSenderArgs[2] = Integer.valueOf(0);
				mStartIntentSenderArgs[3] = Integer.valueOf(0);
				mStartIntentSenderArgs[4] = Integer.valueOf(0);
				// Exceptions raised inside the invoked method arrive wrapped and are caught by the
				// handler below like any other.
				mStartIntentSender.invoke(mActivity, mStartIntentSenderArgs);
			} catch (Exception e) {
				Log.e("acme.payment", "error starting activity", e);
			}
		} else {
			// startIntentSender is not available; send the pending intent
			// directly.
			try {
				// Fallback path: the activity serves only as the Context, and 0 is the result code
				// passed with the send.
				pendingIntent.send(mActivity, 0 /* code */, intent);
			} catch (CanceledException e) {
				Log.e("acme.payment", "error starting activity", e);
			}
		}
	}

	private void initStartIntentSender() {
		if (!initialized) {
			try {
				// Uses the runtime class; getMethod searches public methods, including those
				// inherited from Activity.
				Class<? extends Activity> aClass = mActivity.getClass();
				Class<?>[] types = new Class[] { IntentSender.class,
						Intent.class, int.class, int.class, int.class };
				mStartIntentSender = aClass.getMethod("startIntentSender", types);
			} catch (SecurityException e) {
				mStartIntentSender = null;
			} catch (NoSuchMethodException e) {
				mStartIntentSender = null;
			}
			// Set after either outcome, so a missing method permanently selects the
			// PendingIntent.send path.
			initialized = true;
		}
	}

}
