// Stand-in for Fortumo's payment response: names the product of the payment.
package com.fortumo.android;

public class PaymentResponse
{
	private final String mProductName;

	PaymentResponse(String productName)
	{
		mProductName = productName;
	}

	public String getProductName()
	{
		return mProductName;
	}
}
