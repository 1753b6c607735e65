// Stand-in for SponsorPay's interstitial loader: its status listener type only.
package com.sponsorpay.sdk.android.publisher;

public class InterstitialLoader
{
	public interface InterstitialLoadingStatusListener
	{
		void onWillShowInterstitial();

		void onNoInterstitialAvailable();

		void onInterstitialRequestError();

		void onInterstitialLoadingTimeOut();
	}
}
