/*
 * Each catalog event is logged and sent to Flurry as an event named after the place, with the
 * event text under the parameter Event.
 */
package com.welberex;

import android.util.Log;

import com.flurry.android.AppCircleCallback;

// Reports to Flurry what the offers catalog of one place does
public class FlurryAppCircleCallback implements AppCircleCallback
{
	private final String mPlace;

	public FlurryAppCircleCallback(String place)
	{
		mPlace = place;
	}

	@Override
	public void onCatalogEvent(String event)
	{
		Log.d("Test", "Flurry catalog " + mPlace + ": " + event);
		FlurryReportAPI.ReportEvent("Flurry catalog " + mPlace, "Event", event);
	}
}
