/*
 * Each test drives purchase and restore calls on a launched GameView and checks what reaches the
 * engine, reading the engine's printed calls through Engine. The static switches of
 * MarketBillingService, payNextPurchase and setBillingSupported, shape the billing answers.
 * setBillingSupported is put back in a finally block so later tests still see billing supported.
 */
package com.welberex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.android.vending.billing.MarketBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
	@Before
	public void listen()
	{
		Engine.listen();
	}

	@Test
	public void playPurchaseAndRestoreAnswerTheEngine() throws Exception
	{
		GameView view = Launch.view(Launch.game());
		// Clears the calls recorded during launch, so await and calls see only this purchase.
		Engine.listen();
		assertTrue(view.RequestPurchase("coins", false));
		// With no paid purchase queued, the engine is expected to get -1, the product, 0 and an
		// empty order id.
		assertEquals("nativeOnPurchase(-1, coins, 0, )", Engine.await("nativeOnPurchase("));

		Engine.listen();
		assertTrue(view.RestorePurchase());
		assertEquals("nativeOnRestoreTransactionResponse(0)", Engine.await("nativeOnRestoreTransactionResponse("));

		Engine.listen();
		assertTrue(view.RequestPurchase("coins", true));
		Engine.await("nativeOnPurchase(");
		// The expected list pins the order: RequestPurchase with true first brings a restore
		// response, then the purchase answer.
		assertEquals(Arrays.asList("nativeOnRestoreTransactionResponse(0)", "nativeOnPurchase(-1, coins, 0, )"), Engine.calls());

		Engine.listen();
		// Queues order id order-7 for the next purchase, so that answer carries 0, the product, 1
		// and order-7.
		MarketBillingService.payNextPurchase("order-7");
		assertTrue(view.RequestPurchase("coins", false));
		assertEquals("nativeOnPurchase(0, coins, 1, order-7)", Engine.await("nativeOnPurchase("));
	}

	@Test
	public void restoreWithoutBillingShowsNotSupportedAlert() throws Exception
	{
		MarketBillingService.setBillingSupported(false);
		try
		{
			GameActivity activity = Launch.game();
			assertFalse(Launch.view(activity).RestorePurchase());
			// Runs the posted work that shows the not-supported alert before it is read.
			shadowOf(getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activity.getString(R.string.billing_not_supported_title), shadowOf(dialog).getTitle());
			assertEquals(activity.getString(R.string.billing_not_supported_message), shadowOf(dialog).getMessage());
		}
		finally
		{
			MarketBillingService.setBillingSupported(true);
		}
	}

	@Test
	public void fortumoPurchaseNotBilledIsCanceled() throws Exception
	{
		Launch.meta("BILLING_TYPE", "fortumo");
		GameActivity activity = Launch.game();
		assertTrue(Launch.view(activity).RequestPurchase("coins", false));
		// With fortumo billing, the product slot of the answer is expected to carry the app's
		// package name.
		assertEquals("nativeOnPurchase(1, " + activity.getPackageName() + ", 0, )", Engine.await("nativeOnPurchase("));
	}
}
