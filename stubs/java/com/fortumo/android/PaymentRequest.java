// Stand-in for Fortumo's payment request: the product to pay for.
package com.fortumo.android;

public class PaymentRequest
{
	final String mProductName;

	PaymentRequest(String productName)
	{
		mProductName = productName;
	}
}
