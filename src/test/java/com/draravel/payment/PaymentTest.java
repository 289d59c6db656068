/*
 * Tests the Payment activity against MarketBillingService and holds the helpers ActivatorTest
 * shares. These register the billing service for the bind intent, start an activity with a
 * PRODUCT_ID extra and run its main looper, and check the latest toast.
 */
package com.draravel.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.android.vending.billing.MarketBillingService;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	static final String PRODUCT = "com.example.donation";

	/** Registers the billing stand-in for the bind intent. */
	static void registerBillingService(MarketBillingService service) {
		// Matches BillingService's bind intent only because both build it from the same action and
		// package in Consts.
		shadowOf(RuntimeEnvironment.getApplication())
				.setComponentNameAndServiceForBindServiceForIntent(
						new Intent(Consts.MARKET_BILLING_SERVICE_ACTION)
								.setPackage(Consts.MARKET_PACKAGE),
						new ComponentName(Consts.MARKET_PACKAGE, "Billing"),
						service);
	}

	/** Starts an activity as a calling app does, and lets it run. */
	static <T extends Activity> T start(Class<T> activityClass, String productId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(),
				activityClass).putExtra("PRODUCT_ID", productId);
		T activity = Robolectric.buildActivity(activityClass, intent).setup()
				.get();
		// Idling runs the tasks the start posted, such as the service connection and the
		// broadcasts it leads to, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static void assertToast(Activity activity, int resId) {
		// Checks only the latest toast; an earlier one needs ShadowToast.showedToast, as in
		// unknownDonationFallsBackToRestore.
		assertEquals(activity.getString(resId), ShadowToast.getTextOfLatestToast());
	}

	private Button tap(Payment payment) {
		Button button = payment.findViewById(R.id.donation);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return button;
	}

	@Test
	public void cancelledPurchaseKeepsTheScreenOpen() {
		registerBillingService(new MarketBillingService(
				RuntimeEnvironment.getApplication()));
		Payment payment = start(Payment.class, PRODUCT);
		// By default MarketBillingService answers a purchase with RESULT_USER_CANCELED and no
		// orders, so the button stays usable.
		assertTrue(tap(payment).isEnabled());

		assertNotNull(shadowOf(payment).getNextStartedActivity());
		assertToast(payment, R.string.billing_cancelled);
		assertFalse(payment.isFinishing());
	}

	@Test
	public void paidPurchaseReturnsOk() {
		registerBillingService(new MarketBillingService(
				RuntimeEnvironment.getApplication()) {
			@Override
			protected List<String> paidProducts() {
				// Makes PRODUCT bought, so its purchase gets RESULT_OK and a purchase-state
				// broadcast listing it.
				return Collections.singletonList(PRODUCT);
			}
		});
		Payment payment = start(Payment.class, PRODUCT);
		tap(payment);

		assertTrue(payment.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
		assertToast(payment, R.string.thanks);
	}

	@Test
	public void unboundServiceDisablesTheButton() {
		// Binding this action then fails, so runRequest returns false.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(
				Consts.MARKET_BILLING_SERVICE_ACTION);
		Payment payment = start(Payment.class, PRODUCT);

		assertToast(payment, R.string.cannot_connect_message);
		assertFalse(payment.findViewById(R.id.donation).isEnabled());
	}

	@Test
	public void missingProductIdCancelsAtOnce() {
		// With a null product id the activity must finish cancelled; no billing service is
		// registered in this test.
		Payment payment = start(Payment.class, null);

		assertTrue(payment.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
	}

	@Test
	public void onlyPurchasedOrdersCount() {
		registerBillingService(new MarketBillingService(
				RuntimeEnvironment.getApplication()));
		Payment payment = start(Payment.class, PRODUCT);
		// A refunded order (purchaseState 2) is no donation.
		payment.sendBroadcast(new Intent(Consts.ACTION_PURCHASE_STATE_CHANGED)
				.putExtra(Consts.INAPP_SIGNED_DATA, "{\"orders\":[{\"productId\":\""
						+ PRODUCT + "\",\"purchaseState\":2}]}"));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(payment.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
	}
}
