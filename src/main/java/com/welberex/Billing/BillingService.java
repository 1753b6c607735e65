/*
 * Turns each billing request into direct calls on MarketBillingService and reports the outcome
 * through ResponseHandler's static methods, which post to whatever observer is registered. Every
 * request method returns true once its answers are queued; the observer gets the real result
 * later, on its handler. setContext attaches the given context as the service's base context, and
 * onBind returns null, so the service cannot be bound.
 */
package com.welberex.Billing;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.MarketBillingService;

/**
 * Sends the game's billing requests to Play's billing service and hands its answers to ResponseHandler:
 * first a request's response code, then the purchase state of each order it reports.
 */
public class BillingService extends Service
{
	public static class RequestPurchase
	{
		public final String mProductId;

		RequestPurchase(String productId)
		{
			mProductId = productId;
		}
	}

	public static class RestoreTransactions
	{
	}

	public void setContext(Context context)
	{
		attachBaseContext(context);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	public boolean checkBillingSupported()
	{
		// The support answer is posted to the observer. The returned true only says the check ran.
		ResponseHandler.billingSupported(MarketBillingService.isBillingSupported());
		return true;
	}

	public boolean requestPurchase(String productId, String developerPayload)
	{
		Log.d("BillingService", "requestPurchase " + productId);
		RequestPurchase request = new RequestPurchase(productId);
		String orderId = MarketBillingService.purchase(productId);
		// A null order id is reported as a user cancel. Otherwise a success response is followed
		// by a PURCHASED state with quantity 1 and the current time as the purchase time.
		if (orderId == null)
		{
			ResponseHandler.requestPurchaseResponse(request, Consts.ResponseCode.RESULT_USER_CANCELED);
		}
		else
		{
			ResponseHandler.requestPurchaseResponse(request, Consts.ResponseCode.RESULT_OK);
			ResponseHandler.purchaseStateChanged(Consts.PurchaseState.PURCHASED, productId, 1, orderId,
					System.currentTimeMillis(), developerPayload);
		}
		return true;
	}

	public boolean restoreTransactions()
	{
		Log.d("BillingService", "restoreTransactions");
		String[][] orders = MarketBillingService.restoreTransactions();
		// The restore's response always goes first, as RESULT_OK, before any purchase state.
		ResponseHandler.restoreTransactionsResponse(new RestoreTransactions(), Consts.ResponseCode.RESULT_OK);
		if (orders.length == 0)
		{
			// No item: the observer learns the restore found nothing
			ResponseHandler.purchaseStateChanged(Consts.PurchaseState.NONE, null, 0, null, 0, null);
		}
		for (String[] order : orders)
		{
			// Each order row is read as the item id at index 0 and the order id at index 1.
			// Restored purchases carry time 0 and no payload.
			ResponseHandler.purchaseStateChanged(Consts.PurchaseState.PURCHASED, order[0], 1, order[1], 0, null);
		}
		return true;
	}

	public void unbind()
	{
		// Play's service is called in process: no connection to release
	}
}
