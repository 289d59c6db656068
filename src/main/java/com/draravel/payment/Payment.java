/*
 * Shows the donate layout with its button disabled and asks the billing service whether billing is
 * supported. The button is enabled only when the answer arrives through doCheckBillingSupported. A
 * click requests purchase of productId.
 */
package com.draravel.payment;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class Payment extends BillingBaseActivity {
	private Button donateButton;

	protected void doCreateActivity() {
		setContentView(R.layout.donate);
		donateButton = findViewById(R.id.donation);
		donateButton.setEnabled(false);
		donateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBillingService.requestPurchase(productId);
			}

		});

		// A false return means the check could not be sent, so no supported callback will enable
		// the button.
		if (!mBillingService.checkBillingSupported()) {
			Toast.makeText(this, R.string.cannot_connect_message,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void doCheckBillingSupported(boolean supported) {
		super.doCheckBillingSupported(supported);
		// The button is null when productId was missing, because doCreateActivity never ran.
		if (donateButton != null) {
			donateButton.setEnabled(supported);
		}
	}

}
