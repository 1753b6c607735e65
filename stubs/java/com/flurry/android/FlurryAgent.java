// Stand-in for Flurry's analytics agent: keeps a plain log of its calls (sLog) instead of sending them.
package com.flurry.android;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FlurryAgent
{
	public static final List<String> sLog = new CopyOnWriteArrayList<String>();
	private static final AppCircle sAppCircle = new AppCircle();

	public static void setCatalogIntentName(String name)
	{
	}

	/**
	 * Empty here, while the library's call turns the AppCircle feature on.
	 */
	public static void enableAppCircle()
	{
	}

	public static void onStartSession(Context context, String apiKey)
	{
		sLog.add("onStartSession(" + apiKey + ")");
	}

	public static void onEndSession(Context context)
	{
		sLog.add("onEndSession()");
	}

	public static void logEvent(String eventId, boolean timed)
	{
		logEvent(eventId, new HashMap<String, String>(), timed);
	}

	public static void logEvent(String eventId, Map<String, String> params, boolean timed)
	{
		sLog.add("logEvent(" + eventId + ", " + new TreeMap<String, String>(params) + (timed ? ", timed)" : ")"));
	}

	public static void endTimedEvent(String eventId)
	{
		sLog.add("endTimedEvent(" + eventId + ")");
	}

	public static AppCircle getAppCircle()
	{
		return sAppCircle;
	}
}
