/*
 * Static helpers for two steps. One derives a device identifier from the telephony device ID,
 * falling back to the Wi-Fi MAC address. The other asks a remote HTTP endpoint whether that
 * identifier has a recorded payment for a given key.
 */
package com.draravel.payment;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PaymentRest {
	private static final String ENCODING = "UTF-8";

	/**
	 * Sends a GET with imei and app_pkg as UTF-8 URL-encoded query parameters. Network and HTTP
	 * exceptions propagate to the caller.
	 */
	public static boolean query(String imei, String packageName)
			throws Exception {
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		qparams.add(new BasicNameValuePair("imei", imei));
		qparams.add(new BasicNameValuePair("app_pkg", packageName));

		URI uri = URIUtils.createURI("http", "payments.example", 80,
				"/paypal/query.php", URLEncodedUtils.format(qparams, ENCODING),
				null);

		HttpGet get = new HttpGet(uri);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpResponse response = httpClient.execute(get);
		String result = EntityUtils.toString(response.getEntity(), ENCODING);
		// Case-sensitive prefix test: a body of "ok" or "okay" gives true, "OK" or an empty body
		// gives false.
		return result != null && result.startsWith("ok");
	}

	public static String getUniqueID(Context context) {

		String uniqueID = null;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		uniqueID = tm.getDeviceId();

		// An empty device ID is treated like a missing one and triggers the Wi-Fi fallback.
		if (uniqueID == null || uniqueID.length() == 0) {
			WifiManager manager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (manager != null) {

				WifiInfo wInfo = manager.getConnectionInfo();
				if (wInfo != null) {
					uniqueID = wInfo.getMacAddress();
					if (uniqueID != null) {
						// Removes the colon separators so only the hex digits of the address
						// remain.
						uniqueID = uniqueID.replaceAll(":", "");
					}
				}
			}
		}

		if (uniqueID == null || uniqueID.length() == 0) {
			Toast.makeText(context,
					"No available IMEI(3G) or Mac Address(WIFI) found.",
					Toast.LENGTH_LONG).show();
			// Normalizes an empty string to null, so callers need only a null check.
			uniqueID = null;
		} else {
			Log.i("acme.payment", "Device ID found");
		}

		return uniqueID;
	}

}
