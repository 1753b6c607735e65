/*
 * Each call starts a new thread. Every long in the answer goes to nativeOnReward in order, and
 * nativeOnRewardComplete always follows, even when the request or parsing fails, so the engine
 * always learns the round is over.
 */
package com.welberex;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.net.URL;
import java.util.Scanner;

// Asks the rewards server what the player earned since lastInstallTime (an answer of whitespace
// separated reward values) and hands each reward to the engine
public class FlurryRewardAPI
{
	private final Context mContext;
	private final String mAccessCode;
	private final String mApiKey;

	public FlurryRewardAPI(Context context, String accessCode, String apiKey)
	{
		mContext = context;
		mAccessCode = accessCode;
		mApiKey = apiKey;
	}

	public void RequestRewardsInThread(final GameView view, final long lastInstallTime)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					Scanner answer = new Scanner(new URL(Uri.parse(mContext.getString(R.string.flurry_rewards_url)).buildUpon()
							.appendQueryParameter("accessCode", mAccessCode)
							.appendQueryParameter("apiKey", mApiKey)
							.appendQueryParameter("since", String.valueOf(lastInstallTime)).build().toString()).openStream());
					// Reading stops at the first token that is not a long, so an answer of "5 12 x
					// 7" hands over only 5 and 12.
					while (answer.hasNextLong())
					{
						view.nativeOnReward(answer.nextLong());
					}
					answer.close();
				}
				catch (Exception e)
				{
					Log.w("FlurryRewardAPI", "RequestRewards: " + e);
				}
				view.nativeOnRewardComplete();
			}
		}.start();
	}
}
