/*
 * Base activity for one billing flow. onCreate binds a BillingService to this activity and
 * registers an inner listener with ResponseHandler so billing callbacks reach it. It then reads
 * the product ID from the launching intent and hands off to the subclass through doCreateActivity.
 * The listener turns purchase and restore responses into toasts and ends the activity through
 * finish(boolean), which sets RESULT_OK or RESULT_CANCELED for the caller. Subclasses rely on
 * mBillingService and productId, both set before doCreateActivity runs.
 */
package com.draravel.payment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.draravel.payment.BillingService.RequestPurchase;
import com.draravel.payment.BillingService.RestoreTransactions;
import com.draravel.payment.Consts.ResponseCode;

import java.util.List;

public abstract class BillingBaseActivity extends Activity {
	/**
	 * Intent extra key under which the launching caller supplies the product ID.
	 */
	private static final String PRODUCT_ID = "PRODUCT_ID";

	protected BillingService mBillingService;
	protected String productId;

	private BillingListener mBillingListener;

	/**
	 * Final so the setup order cannot change: service, then listener registration, then product
	 * check, and only then subclass code.
	 */
	@Override
	final protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features before content is set, and subclasses call
		// setContentView inside doCreateActivity, so this must come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mBillingService = new BillingService();
		mBillingService.setContext(this);

		// Create the BillingListener
		mBillingListener = new ActivityBillingListener(this);

		// Register a new BillingListener
		ResponseHandler.registerBillingListener(mBillingListener);

		productId = getIntent().getStringExtra(PRODUCT_ID);
		// A missing or empty ID ends the activity as not billed, and doCreateActivity never runs.
		if (productId == null || productId.length() == 0) {
			finish(false);
		} else {
			doCreateActivity();
		}
	}

	protected abstract void doCreateActivity();

	/**
	 * Inner class, so its callbacks reach this activity's productId, finish(boolean) and
	 * doCheckBillingSupported.
	 */
	private class ActivityBillingListener extends BillingListener {
		public ActivityBillingListener(Activity activity) {
			super(activity);
		}

		@Override
		public void checkBillingSupported(boolean supported) {
			doCheckBillingSupported(supported);
		}

		@Override
		public void onRequestPurchaseResponse(RequestPurchase request,
				ResponseCode responseCode) {
			// Only shows feedback; the activity is not finished here, and the final outcome
			// arrives later through onPurchasedResponse.
			switch (responseCode) {
			case RESULT_OK:
				Toast.makeText(BillingBaseActivity.this,
						R.string.sending_billing, Toast.LENGTH_SHORT).show();
				break;
			case RESULT_USER_CANCELED:
				Toast.makeText(BillingBaseActivity.this,
						R.string.billing_cancelled, Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(BillingBaseActivity.this,
						R.string.billing_failed, Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onRestoreTransactionsResponse(
				RestoreTransactions request, ResponseCode responseCode) {

			// RESULT_OK only means the restore request was accepted, so the activity stays open
			// for onPurchasedResponse. Every other code ends it as not billed.
			switch (responseCode) {
			case RESULT_OK:
				Toast.makeText(BillingBaseActivity.this,
						R.string.billing_query, Toast.LENGTH_SHORT).show();
				break;
			default:
				finish(false);
				break;
			}
		}

		@Override
		public void onPurchasedResponse(List<String> purchased) {
			// Billed only when the list holds this exact ID; for example, ["a","b"] with productId
			// "c" finishes as not billed.
			finish(purchased.contains(productId));
		}
	}

	/**
	 * Overload of Activity.finish() that first records the result code and shows a matching toast.
	 */
	protected void finish(boolean billed) {
		if (billed) {
			setResult(RESULT_OK);
			Toast.makeText(BillingBaseActivity.this, R.string.thanks,
					Toast.LENGTH_LONG).show();
		} else {
			setResult(RESULT_CANCELED);
			Toast.makeText(BillingBaseActivity.this,
					R.string.billing_query_not_found, Toast.LENGTH_LONG).show();
		}
		finish();
	}

	/**
	 * Default only warns when billing is unsupported; subclasses may override to update their UI
	 * and should call this too.
	 */
	protected void doCheckBillingSupported(boolean supported) {
		if (!supported) {
			Toast.makeText(this, R.string.billing_not_supported_message,
					Toast.LENGTH_LONG).show();
		}
	}
}
