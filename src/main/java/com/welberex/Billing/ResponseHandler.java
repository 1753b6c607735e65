/*
 * A static relay between BillingService and a single PurchaseObserver. Each answer method reads
 * the observer under the class lock, wraps its arguments in a Runnable and posts it through that
 * observer.
 */
package com.welberex.Billing;

/**
 * Hands BillingService's answers to the registered observer, on the observer's handler. Answers that
 * come while no observer is registered are dropped.
 */
public class ResponseHandler
{
	/**
	 * Only one observer at a time: a second register replaces the first.
	 */
	private static PurchaseObserver sPurchaseObserver = null;

	public static synchronized void register(PurchaseObserver observer)
	{
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer)
	{
		// The check is by identity, so a stale observer that unregisters after a newer one has
		// registered leaves the newer one in place.
		if (sPurchaseObserver == observer)
		{
			sPurchaseObserver = null;
		}
	}

	static synchronized void billingSupported(final boolean supported)
	{
		// The observer is copied to a final local so the Runnable calls the observer seen now.
		// That observer is called even if it is unregistered before the Runnable runs.
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null)
		{
			observer.post(new Runnable()
			{
				public void run()
				{
					observer.onBillingSupported(supported);
				}
			});
		}
	}

	static synchronized void purchaseStateChanged(final Consts.PurchaseState purchaseState, final String itemId,
			final int quantity, final String orderId, final long purchaseTime, final String developerPayload)
	{
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null)
		{
			observer.post(new Runnable()
			{
				public void run()
				{
					observer.onPurchaseStateChange(purchaseState, itemId, quantity, orderId, purchaseTime, developerPayload);
				}
			});
		}
	}

	static synchronized void requestPurchaseResponse(final BillingService.RequestPurchase request,
			final Consts.ResponseCode responseCode)
	{
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null)
		{
			observer.post(new Runnable()
			{
				public void run()
				{
					observer.onRequestPurchaseResponse(request, responseCode);
				}
			});
		}
	}

	static synchronized void restoreTransactionsResponse(final BillingService.RestoreTransactions request,
			final Consts.ResponseCode responseCode)
	{
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null)
		{
			observer.post(new Runnable()
			{
				public void run()
				{
					observer.onRestoreTransactionsResponse(request, responseCode);
				}
			});
		}
	}
}
