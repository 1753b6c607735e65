/*
 * Static helpers that build a parameter map and log it as one Flurry event, never timed (the false
 * argument). Event and parameter names come from literals or from string resources.
 * ReportUdidToWelberexServer instead makes an HTTP GET that blocks the calling thread until the
 * server answers or the call fails.
 */
package com.welberex;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

// The game's analytics reports to Flurry, and the device id of a buyer to the Welberex server
public class FlurryReportAPI
{
	public enum DownloadEventValue
	{
		SCREEN_SHOWN, REQUESTED, CANCELED, FAILED, COMPLETE
	}

	public static void ReportDowloadEvent(Context context, DownloadEventValue value, String error)
	{
		Map<String, String> params = new HashMap<String, String>();
		// The enum name, such as COMPLETE, is the State value. Error is added only when an error
		// text is given.
		params.put("State", value.name());
		if (error != null)
		{
			params.put("Error", error);
		}
		FlurryAgent.logEvent(context.getString(R.string.DownloadEvent), params, false);
	}

	public static void ReportEvent(String eventId, String paramName, String paramValue)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put(paramName, paramValue);
		FlurryAgent.logEvent(eventId, params, false);
	}

	public static void ReportEvent(Context context, int eventId, int paramName, String paramValue)
	{
		ReportEvent(context.getString(eventId), context.getString(paramName), paramValue);
	}

	// state: a PurchaseState ordinal, or 4 unknown item, 5 failed, 6 bought after a restore
	public static void ReportPurchaseEvent(Context context, String itemId, int state)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("Item", itemId);
		// Sent as a decimal string, so PURCHASED arrives as "0" and a failed purchase as "5".
		params.put("State", String.valueOf(state));
		FlurryAgent.logEvent("Purchase", params, false);
	}

	public static void ReportUdidToWelberexServer(Context context)
	{
		String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try
		{
			// The query adds app, set to the package name, and udid, set to the device's
			// ANDROID_ID, to the resource URL. Opening and closing the stream sends the request,
			// and the answer body is never read. Any failure is only logged.
			new URL(Uri.parse(context.getString(R.string.welberex_udid_url)).buildUpon()
					.appendQueryParameter("app", context.getPackageName())
					.appendQueryParameter("udid", udid).build().toString()).openStream().close();
		}
		catch (Exception e)
		{
			Log.w("FlurryReportAPI", "ReportUdidToWelberexServer: " + e);
		}
	}
}
