/*
 * Stand-in for the market app's billing service, which these machines lack.
 * It answers unpaid: billing is supported, a purchase shows a buy page and is
 * then cancelled by the user, and a restore finds no orders. Only a test makes
 * it paid, by overriding paidProducts(). Runs register it with Robolectric for
 * the bind intent.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.draravel.payment.Consts;
import com.draravel.payment.Consts.ResponseCode;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketBillingService extends IMarketBillingService.Stub {
	private final Context mContext;
	private long mNextRequestId = 1;

	public MarketBillingService(Context context) {
		mContext = context;
	}

	/**
	 * The products that this device has bought: none.
	 */
	protected List<String> paidProducts() {
		return Collections.emptyList();
	}

	@Override
	public Bundle sendBillingRequest(Bundle request) {
		Bundle reply = new Bundle();
		reply.putInt(Consts.RESPONSE_CODE, ResponseCode.RESULT_OK.ordinal());
		String method = request.getString(Consts.BILLING_REQUEST);
		if (Consts.CHECK_BILLING_SUPPORTED.equals(method)) {
			return reply;
		}
		long requestId = mNextRequestId++;
		reply.putLong(Consts.REQUEST_ID, requestId);

		List<String> orders = paidProducts();
		if (Consts.REQUEST_PURCHASE.equals(method)) {
			String itemId = request.getString(Consts.ITEM_ID);
			Intent buyPage = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + itemId));
			reply.putParcelable(Consts.PURCHASE_INTENT,
					PendingIntent.getActivity(mContext, 0, buyPage, 0));
			orders = orders.contains(itemId) ? Collections.singletonList(itemId)
					: null;
		}

		// The outcome is settled as the request is sent, before any buy page is shown; the market
		// service reports it only after the user acts.
		ResponseCode code = orders == null ? ResponseCode.RESULT_USER_CANCELED
				: ResponseCode.RESULT_OK;
		mContext.sendBroadcast(new Intent(Consts.ACTION_RESPONSE_CODE)
				.putExtra(Consts.INAPP_REQUEST_ID, requestId)
				.putExtra(Consts.INAPP_RESPONSE_CODE, code.ordinal()));
		if (orders != null) {
			// The order data goes without a signature extra, which the market service's broadcast
			// also carries.
			mContext.sendBroadcast(new Intent(
					Consts.ACTION_PURCHASE_STATE_CHANGED).putExtra(
					Consts.INAPP_SIGNED_DATA, signedData(orders)));
		}
		return reply;
	}

	private static String signedData(List<String> productIds) {
		JSONArray orders = new JSONArray();
		try {
			for (String productId : productIds) {
				orders.put(new JSONObject().put("productId", productId).put(
						"purchaseState", 0));
			}
			return new JSONObject().put("orders", orders).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
