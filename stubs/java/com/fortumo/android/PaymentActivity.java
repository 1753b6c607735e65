// Stand-in for Fortumo's payment activity: bills nothing; a payment ends canceled.
package com.fortumo.android;

import android.app.Activity;

public abstract class PaymentActivity extends Activity
{
	public abstract void onPaymentCanceled(PaymentResponse response);

	public abstract void onPaymentFailed(PaymentResponse response);

	public abstract void onPaymentPending(PaymentResponse response);

	public abstract void onPaymentSuccess(PaymentResponse response);

	public void makePayment(PaymentRequest request)
	{
		onPaymentCanceled(new PaymentResponse(request.mProductName));
	}
}
