// Stand-in for the OpenFeint SDK: once initialised with the game's settings it accepts achievements and
// scores, opens the dashboard as an intent (action DASHBOARD, extras "window" and "app_id") and gives the
// game feed as a plain view. onExit forgets the settings.
package com.openfeint.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

public class OpenFeint
{
	public static final String ACTION_DASHBOARD = "com.openfeint.api.DASHBOARD";

	public interface SubmitListener
	{
		void onFinished(boolean accepted);
	}

	private static Context mContext = null;
	private static OpenFeintSettings mSettings = null;

	public static void initialize(Context context, OpenFeintSettings settings)
	{
		Log.d("OpenFeint", "initialize " + settings.mName);
		mContext = context;
		mSettings = settings;
	}

	public static void openDashboard(int window)
	{
		if (mSettings == null)
		{
			Log.w("OpenFeint", "dashboard: not initialized");
			return;
		}
		mContext.startActivity(new Intent(ACTION_DASHBOARD).putExtra("window", window).putExtra("app_id", mSettings.mId)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static void unlockAchievement(String id, SubmitListener listener)
	{
		listener.onFinished(mSettings != null);
	}

	public static void submitScore(String leaderboard, long score, SubmitListener listener)
	{
		listener.onFinished(mSettings != null);
	}

	public static View createGameFeed(Context context)
	{
		return new View(context);
	}

	public static void onPause()
	{
	}

	public static void onResume()
	{
	}

	public static void onExit()
	{
		mContext = null;
		mSettings = null;
	}
}
