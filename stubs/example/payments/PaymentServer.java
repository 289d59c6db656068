/*
 * Stand-in for the payment server at payments.example, which can't be had
 * here. Started, it answers /paypal/query.php on port 80 of this machine:
 * "no" for every device, unless a test overrides isPaid(). stubs/hosts,
 * given to the test JVM as -Djdk.net.hosts.file, points payments.example at
 * this machine.
 */
package example.payments;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class PaymentServer implements HttpHandler {
	private final HttpServer mServer;

	/**
	 * Starts the server on port 80 of the loopback address.
	 */
	public PaymentServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(
				InetAddress.getLoopbackAddress(), 80), 0);
		mServer.createContext("/paypal/query.php", this);
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	/**
	 * Whether the device has donated for the app: never.
	 */
	protected boolean isPaid(String imei, String appPkg) {
		return false;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String imei = null;
		String appPkg = null;
		for (NameValuePair param : URLEncodedUtils.parse(
				exchange.getRequestURI(), "UTF-8")) {
			if (param.getName().equals("imei")) {
				imei = param.getValue();
			} else if (param.getName().equals("app_pkg")) {
				appPkg = param.getValue();
			}
		}
		byte[] body = (isPaid(imei, appPkg) ? "ok" : "no").getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
