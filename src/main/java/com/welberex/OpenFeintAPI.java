/*
 * setSettings must run before Enable, because Enable initializes OpenFeint with whatever settings
 * are held then. Submit calls return at once. The listener later logs the result and calls the
 * given GameView with the same id or score and whether the service accepted it.
 */
package com.welberex;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintSettings;

/**
 * The game's OpenFeint access (GameApp holds one): enabled with the settings Test hands over, it passes
 * achievements and scores on and gives the service's answers to the engine; it shows and hides the game
 * feed in the game layout.
 */
public class OpenFeintAPI
{
	private Context mContext;
	private OpenFeintSettings mSettings = null;
	private View mGameFeed = null;

	public OpenFeintAPI(Context context)
	{
		mContext = context;
	}

	public void setSettings(OpenFeintSettings settings)
	{
		mSettings = settings;
	}

	public void Enable()
	{
		OpenFeint.initialize(mContext, mSettings);
	}

	public void GameFeedShow(Context context, ViewGroup layout)
	{
		// At most one feed view exists: showing again while one is attached does nothing, even for
		// another layout.
		if (mGameFeed == null)
		{
			mGameFeed = OpenFeint.createGameFeed(context);
			layout.addView(mGameFeed);
		}
	}

	public void GameFeedHide()
	{
		// The feed is removed from whatever parent it has now, then cleared so the next show
		// creates a new one.
		if (mGameFeed != null)
		{
			((ViewGroup)mGameFeed.getParent()).removeView(mGameFeed);
			mGameFeed = null;
		}
	}

	public void ShowDashboard(int winID)
	{
		OpenFeint.openDashboard(winID);
	}

	public void SubmitAchievement(final String id, final GameView view)
	{
		OpenFeint.unlockAchievement(id, new OpenFeint.SubmitListener()
		{
			public void onFinished(boolean accepted)
			{
				Log.d("OpenFeintAPI", "achievement " + id + ": " + accepted);
				// Called from the listener, so the engine hears back only when OpenFeint finishes,
				// not when SubmitAchievement returns.
				view.nativeOnSubmitAchievement(id, accepted);
			}
		});
	}

	public void SubmitHighscore(final int score, final String leaderboard, final GameView view)
	{
		OpenFeint.submitScore(leaderboard, score, new OpenFeint.SubmitListener()
		{
			public void onFinished(boolean accepted)
			{
				Log.d("OpenFeintAPI", "score " + score + " on " + leaderboard + ": " + accepted);
				view.nativeOnSubmitHighscore(score, leaderboard, accepted);
			}
		});
	}
}
