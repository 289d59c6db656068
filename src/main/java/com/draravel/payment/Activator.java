/*
 * Asks the payment server whether this device already has a recorded payment for productId. A
 * positive answer finishes as billed. Otherwise, including when no device ID is found, it restores
 * billing transactions. A network failure shows an error and returns without finishing.
 */
package com.draravel.payment;

import android.widget.Toast;

public class Activator extends BillingBaseActivity
{

	@Override
	protected void doCreateActivity() {
		setVisible(false);

		// Stays false when getUniqueID returns null, so the restore path runs without contacting
		// the server.
		boolean result = false;
		String id = PaymentRest.getUniqueID(this);
		if (id != null) {
			try {
				result = PaymentRest.query(id, productId);
			} catch (Exception e) {
				Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG)
						.show();
				return;
			}
		}

		if (result) {
			// The server already knows about the donation
			finish(true);
		} else {
			// Fall back to restoring the billing transactions
			mBillingService.restoreTransactions();
		}
	}
}
