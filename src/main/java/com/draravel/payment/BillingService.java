/*
 * Each public request method builds a BillingRequest subclass and calls runRequest, which sends it
 * at once when the service is connected and otherwise queues it. Only the first queued request
 * binds. onServiceConnected sends the queued requests in order, and onReply by default keeps each
 * sent request in mSentRequests under the service's request id. onReceive matches a response-code
 * broadcast to its request by that id, and turns a purchase-state broadcast into the bought
 * product ids for ResponseHandler. setContext must come first, since request constructors and
 * binding both use mContext.
 */
package com.draravel.payment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.draravel.payment.Consts.ResponseCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the market's billing service: binds to it on first use, keeps the
 * requests until it is connected, sends each one and hands the replies and the
 * service's broadcasts on to {@link ResponseHandler}.
 */
public class BillingService extends BroadcastReceiver implements
		ServiceConnection {
	private Context mContext;
	private IMarketBillingService mService;
	/**
	 * Requests waiting for the connection, in the order they were made; while it is non-empty a
	 * bind is already under way, which runRequest relies on to bind only once.
	 */
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	/**
	 * Sent requests waiting for their response code, keyed by the service's request id; an entry
	 * is removed on its first broadcast, so a repeated broadcast for that id is ignored.
	 */
	private final HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();

	/**
	 * Sets the context to bind from, and registers on it for the billing
	 * service's broadcasts.
	 */
	public void setContext(Context context) {
		mContext = context;
		IntentFilter filter = new IntentFilter(Consts.ACTION_RESPONSE_CODE);
		filter.addAction(Consts.ACTION_PURCHASE_STATE_CHANGED);
		// Only these two actions are registered, which is why onReceive treats every broadcast
		// that is not a response code as a purchase-state change.
		context.registerReceiver(this, filter);
	}

	/**
	 * Asks whether in-app billing is supported; the answer goes to
	 * {@link ResponseHandler#checkBillingSupported(boolean)}.
	 * 
	 * @return false if the billing service can't be bound
	 */
	public boolean checkBillingSupported() {
		return new CheckBillingSupported().runRequest();
	}

	/**
	 * Buys a product: starts its buy page.
	 * 
	 * @return false if the billing service can't be bound
	 */
	public boolean requestPurchase(String productId) {
		return new RequestPurchase(productId).runRequest();
	}

	/**
	 * Asks the billing service for the products that this device has bought.
	 * 
	 * @return false if the billing service can't be bound
	 */
	public boolean restoreTransactions() {
		return new RestoreTransactions().runRequest();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IMarketBillingService.Stub.asInterface(service);
		while (!mPendingRequests.isEmpty()) {
			mPendingRequests.removeFirst().run();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Consts.ACTION_RESPONSE_CODE.equals(intent.getAction())) {
			// A broadcast without a request id looks up -1, and one without a response code gives
			// -1, which valueOf turns into RESULT_ERROR; an id with no sent request is dropped.
			BillingRequest request = mSentRequests.remove(intent.getLongExtra(
					Consts.INAPP_REQUEST_ID, -1));
			if (request != null) {
				request.responseCodeReceived(ResponseCode.valueOf(intent
						.getIntExtra(Consts.INAPP_RESPONSE_CODE, -1)));
			}
		} else {
			purchaseStateChanged(intent.getStringExtra(Consts.INAPP_SIGNED_DATA));
		}
	}

	private void purchaseStateChanged(String signedData) {
		// Only orders with purchaseState 0 count: orders [{A, 0}, {B, 2}] hand on just [A], and an
		// empty orders array still reports an empty list.
		List<String> purchased = new ArrayList<String>();
		try {
			JSONArray orders = new JSONObject(signedData).getJSONArray("orders");
			for (int i = 0; i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				// purchaseState 0 is purchased; 1 cancelled, 2 refunded
				if (order.getInt("purchaseState") == 0) {
					purchased.add(order.getString("productId"));
				}
			}
		} catch (JSONException e) {
			Log.e("acme.payment", "malformed purchase data", e);
			// Nothing is handed on, not even orders read before the error.
			return;
		}
		ResponseHandler.purchasedResponse(purchased);
	}

	/**
	 * A request to the billing service, kept until the service is connected.
	 */
	abstract class BillingRequest {
		protected final Bundle mRequest = new Bundle();

		BillingRequest(String method) {
			mRequest.putString(Consts.BILLING_REQUEST, method);
			mRequest.putInt(Consts.API_VERSION, 1);
			mRequest.putString(Consts.PACKAGE_NAME, mContext.getPackageName());
		}

		boolean runRequest() {
			if (mService != null) {
				run();
				return true;
			}
			// Bind only once; the requests wait for the connection.
			if (mPendingRequests.isEmpty()
					&& !mContext.bindService(new Intent(
							Consts.MARKET_BILLING_SERVICE_ACTION)
							.setPackage(Consts.MARKET_PACKAGE),
							BillingService.this, Context.BIND_AUTO_CREATE)) {
				return false;
			}
			mPendingRequests.add(this);
			return true;
		}

		void run() {
			try {
				onReply(mService.sendBillingRequest(mRequest));
			} catch (RemoteException e) {
				// onReply is skipped, so the request is never kept and no response code will reach
				// it.
				ResponseHandler.onRemoteException(e);
			}
		}

		/**
		 * Handles the service's reply; keeps the request under its id until
		 * the service broadcasts its response code.
		 */
		void onReply(Bundle reply) {
			mSentRequests.put(reply.getLong(Consts.REQUEST_ID), this);
		}

		void responseCodeReceived(ResponseCode responseCode) {
		}
	}

	class CheckBillingSupported extends BillingRequest {
		CheckBillingSupported() {
			super(Consts.CHECK_BILLING_SUPPORTED);
		}

		@Override
		void onReply(Bundle reply) {
			// No call to super.onReply, so this request is never kept in mSentRequests; the answer
			// comes from the reply itself, and only RESULT_OK counts as supported.
			ResponseHandler.checkBillingSupported(ResponseCode.valueOf(reply
					.getInt(Consts.RESPONSE_CODE)) == ResponseCode.RESULT_OK);
		}
	}

	/**
	 * A purchase of one product.
	 */
	public class RequestPurchase extends BillingRequest {
		RequestPurchase(String productId) {
			super(Consts.REQUEST_PURCHASE);
			mRequest.putString(Consts.ITEM_ID, productId);
		}

		@Override
		void onReply(Bundle reply) {
			// Kept before the buy page starts, so the later response-code broadcast finds it under
			// its id.
			super.onReply(reply);
			ResponseHandler.startBuyPageActivity(
					reply.getParcelable(Consts.PURCHASE_INTENT),
					new Intent());
		}

		@Override
		void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(mContext, this, responseCode);
		}
	}

	/**
	 * A request for the products that this device has bought.
	 */
	public class RestoreTransactions extends BillingRequest {
		RestoreTransactions() {
			super(Consts.RESTORE_TRANSACTIONS);
		}

		@Override
		void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(mContext, this, responseCode);
		}
	}
}
