// Stand-in for Play's in-app billing service: billing supported, the user cancels every purchase and owns nothing; only a test's own call lets a purchase through or turns billing off.
package com.android.vending.billing;

public class MarketBillingService
{
	private static boolean sBillingSupported = true;
	private static String sNextOrderId = null;

	/** For a test: whether the service supports billing from now on. */
	public static void setBillingSupported(boolean supported)
	{
		sBillingSupported = supported;
	}

	/** For a test: the next purchase goes through with this order id. */
	public static void payNextPurchase(String orderId)
	{
		sNextOrderId = orderId;
	}

	public static boolean isBillingSupported()
	{
		return sBillingSupported;
	}

	/** The order id of the paid purchase, or null when the user cancels. */
	public static String purchase(String productId)
	{
		String orderId = sNextOrderId;
		sNextOrderId = null;
		return orderId;
	}

	/** The orders the user owns, each {productId, orderId}. */
	public static String[][] restoreTransactions()
	{
		return new String[0][];
	}
}
