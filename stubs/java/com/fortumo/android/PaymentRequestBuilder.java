// Stand-in for Fortumo's payment request builder: keeps the product name; no payment screen to show the rest.
package com.fortumo.android;

public class PaymentRequestBuilder
{
	private String mProductName = null;

	public void setConsumable(boolean consumable)
	{
	}

	public void setProductName(String productName)
	{
		mProductName = productName;
	}

	public void setDisplayString(String displayString)
	{
	}

	public PaymentRequest build()
	{
		return new PaymentRequest(mProductName);
	}
}
