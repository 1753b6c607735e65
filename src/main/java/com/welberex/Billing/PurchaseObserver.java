/*
 * post is package private, so only ResponseHandler can queue work here. Each answer becomes a
 * Runnable that calls one abstract method, and it runs when the handler's looper reaches it, after
 * BillingService has already returned.
 */
package com.welberex.Billing;

import android.app.Activity;
import android.os.Handler;

/**
 * Gets the billing service's answers from ResponseHandler, on its handler's thread.
 */
public abstract class PurchaseObserver
{
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler)
	{
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
			String orderId, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);

	void post(Runnable runnable)
	{
		mHandler.post(runnable);
	}
}
