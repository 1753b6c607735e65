/*
 * Init must run before any query; until then, or when the meta-data is missing, every is* returns
 * false and the list is empty. Names are matched exactly after splitting on commas, with no
 * trimming, so "obb, autorotate" lists " autorotate" and isAutorotateSupported stays false.
 */
package com.welberex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

/**
 * The build's features: the comma list in the manifest meta-data SUPPORTED_FEATURES. Each is* is true
 * when its name is listed; getSupportedFeatures hands the list to the engine.
 */
public class SupportedFeaturesHelper
{
	/**
	 * Starts as an empty array so queries before Init give false rather than failing.
	 */
	private static String[] mFeatures = new String[0];

	public static void Init(Context context)
	{
		String features = "";
		try
		{
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (metaData != null && metaData.getString("SUPPORTED_FEATURES") != null)
			{
				features = metaData.getString("SUPPORTED_FEATURES");
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("SupportedFeaturesHelper", e.getMessage());
		}
		// An empty string means no features; split would otherwise give one empty name.
		mFeatures = features.length() == 0 ? new String[0] : features.split(",");
	}

	private static boolean isSupported(String feature)
	{
		// A linear search on every call; a feature listed twice still just gives true.
		return Arrays.asList(mFeatures).contains(feature);
	}

	public static boolean isStrictModeEnabled()
	{
		return isSupported("strict_mode");
	}

	public static boolean isOBBSupported()
	{
		return isSupported("obb");
	}

	public static boolean isAmazonVersion()
	{
		return isSupported("amazon");
	}

	public static boolean isWelberexVersion()
	{
		return isSupported("welberex");
	}

	public static boolean isAutorotateSupported()
	{
		return isSupported("autorotate");
	}

	public static boolean isFacebookDisabled()
	{
		return isSupported("facebook_disabled");
	}

	public static String[] getSupportedFeatures()
	{
		// The array itself is returned, so a caller that writes to it changes later answers.
		return mFeatures;
	}
}
