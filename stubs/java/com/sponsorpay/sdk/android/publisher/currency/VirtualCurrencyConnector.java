// Stand-in for SponsorPay's currency connector: asks the server at setting sponsorpay_currency_url for the coins
// earned since the last transaction; a signed answer "transactionId coins".
package com.sponsorpay.sdk.android.publisher.currency;

import android.content.Context;

import com.sponsorpay.sdk.android.publisher.AbstractResponse;

import java.util.HashMap;
import java.util.Map;

public class VirtualCurrencyConnector
{
	public interface Listener
	{
		void onDeltaOfCoins(String transactionId, double coins);

		void onError(String error);
	}

	private final Context mContext;
	private final String mUserId;
	private final String mAppId;
	private final String mSecurityToken;
	private final Listener mListener;
	/**
	 * Kept only in memory and empty whenever a connector is made; the library stores the last
	 * transaction id in preferences, per user.
	 */
	private String mLastTransactionId = "";

	public VirtualCurrencyConnector(Context context, String userId, String appId, String securityToken, Listener listener)
	{
		mContext = context;
		mUserId = userId;
		mAppId = appId;
		mSecurityToken = securityToken;
		mListener = listener;
	}

	public void fetchDeltaOfCoins()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put("appid", mAppId);
				params.put("uid", mUserId);
				params.put("ltid", mLastTransactionId);
				AbstractResponse response = new AbstractResponse();
				response.fetch(mContext, "sponsorpay_currency_url", params);
				if (!response.verifySignature(mSecurityToken))
				{
					mListener.onError(response.mBody);
					return;
				}
				String[] answer = response.mBody.trim().split(" ");
				mLastTransactionId = answer[0];
				mListener.onDeltaOfCoins(answer[0], Double.parseDouble(answer[1]));
			}
		}.start();
	}
}
