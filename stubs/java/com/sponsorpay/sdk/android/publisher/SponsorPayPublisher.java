// Stand-in for SponsorPay's publisher SDK: offer wall intents, unlock status from the server at setting sponsorpay_unlock_url.
package com.sponsorpay.sdk.android.publisher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sponsorpay.sdk.android.publisher.unlock.SPUnlockResponseListener;
import com.sponsorpay.sdk.android.publisher.unlock.UnlockedItemsResponse;

import java.util.HashMap;
import java.util.Map;

public class SponsorPayPublisher
{
	public static void loadShowInterstitial(Activity activity, String userId, InterstitialLoader.InterstitialLoadingStatusListener listener,
			Boolean shouldStayOpen, String currencyName, String placementId, int loadingTimeoutSecs)
	{
		// Always reports that none is available; the library asks its server and shows an
		// interstitial when one comes back.
		listener.onNoInterstitialAvailable();
	}

	public static void requestUnlockItemsStatus(final Context context, String userId, final SPUnlockResponseListener listener,
			String securityToken, String appId, Map<String, String> customParams)
	{
		final Map<String, String> params = new HashMap<String, String>(customParams);
		params.put("appid", appId);
		params.put("uid", userId);
		// The listener is called on this new thread, not on the main thread, where the library
		// delivers its callbacks.
		new Thread()
		{
			@Override
			public void run()
			{
				UnlockedItemsResponse response = new UnlockedItemsResponse();
				response.fetch(context, "sponsorpay_unlock_url", params);
				if (response.mBody == null)
				{
					listener.onSPUnlockRequestError(response);
				}
				else
				{
					listener.onSPUnlockItemsStatusResponseReceived(response);
				}
			}
		}.start();
	}

	public static Intent getIntentForOfferWallActivity(Context context, String userId, boolean shouldStayOpen, String appId,
			HashMap<String, String> customParams)
	{
		return wall(new Intent(context, OfferWallActivity.class), userId, appId, customParams).putExtra("shouldStayOpen", shouldStayOpen);
	}

	public static Intent getIntentForUnlockOfferWallActivity(Context context, String userId, String unlockItemId, String unlockItemName,
			String appId, HashMap<String, String> customParams)
	{
		return wall(new Intent(context, UnlockOfferWallActivity.class), userId, appId, customParams)
				.putExtra("unlockItemId", unlockItemId).putExtra("unlockItemName", unlockItemName);
	}

	private static Intent wall(Intent intent, String userId, String appId, Map<String, String> customParams)
	{
		for (Map.Entry<String, String> param : customParams.entrySet())
		{
			intent.putExtra(param.getKey(), param.getValue());
		}
		return intent.putExtra("appId", appId).putExtra("userId", userId);
	}
}
