/*
 * Runs Activator against a local PaymentServer and MarketBillingService. The cases are a donation
 * the server confirms, one it denies so the activity falls back to a restore, and no server at
 * all. A further case checks the device id sent to the server.
 */
package com.draravel.payment;

import static com.draravel.payment.PaymentTest.PRODUCT;
import static com.draravel.payment.PaymentTest.assertToast;
import static com.draravel.payment.PaymentTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.vending.billing.MarketBillingService;

import example.payments.PaymentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivatorTest {
	private static final String IMEI = "356938035643809";

	private Application app;
	private PaymentServer server;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Registered for every test, so a fallback to billing can bind.
		PaymentTest.registerBillingService(new MarketBillingService(app));
	}

	@After
	public void tearDown() {
		// Null in tests that start no server, such as serverDownShowsNetworkError, where nothing
		// listens for the query.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void donationKnownToTheServerReturnsOk() throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId(IMEI);
		server = new PaymentServer() {
			@Override
			protected boolean isPaid(String imei, String appPkg) {
				// Paid only when the query carries this IMEI and PRODUCT as the app package.
				return IMEI.equals(imei) && PRODUCT.equals(appPkg);
			}
		};
		Activator activator = start(Activator.class, PRODUCT);

		assertEquals(Activity.RESULT_OK, shadowOf(activator).getResultCode());
		assertToast(activator, R.string.thanks);
		// A donation confirmed by the server leaves no billing connection bound.
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void unknownDonationFallsBackToRestore() throws Exception {
		// This server answers no, so the restore runs; MarketBillingService finds no orders by
		// default, so it ends cancelled with billing_query_not_found.
		server = new PaymentServer();
		Activator activator = start(Activator.class, PRODUCT);

		assertTrue(ShadowToast.showedToast(activator
				.getString(R.string.billing_query)));
		assertTrue(activator.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activator).getResultCode());
		assertToast(activator, R.string.billing_query_not_found);
	}

	@Test
	public void serverDownShowsNetworkError() {
		Activator activator = start(Activator.class, PRODUCT);

		assertToast(activator, R.string.network_error);
	}

	@Test
	public void uniqueIdIsTheImeiElseTheMacWithoutColons() {
		// With no device id set, the unique id falls back to this value; once the IMEI is set, it
		// is used instead.
		assertEquals("020000000000", PaymentRest.getUniqueID(app));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId(IMEI);
		assertEquals(IMEI, PaymentRest.getUniqueID(app));
	}
}
