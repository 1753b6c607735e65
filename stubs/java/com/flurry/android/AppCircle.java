// Stand-in for Flurry's AppCircle offers catalog: opening it is logged in FlurryAgent.sLog; it holds no offers.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppCircle
{
	public static class Offer
	{
	}

	private AppCircleCallback mCallback;

	public void setAppCircleCallback(AppCircleCallback callback)
	{
		mCallback = callback;
	}

	public void openCatalog(Context context, String hook)
	{
		FlurryAgent.sLog.add("openCatalog(" + hook + ")");
		mCallback.onCatalogEvent("opened");
	}

	public List<Offer> getAllOffers(String hook)
	{
		return new ArrayList<Offer>();
	}
}
