/*
 * Holds one Facebook session and builds a new twitter4j client on each Twitter call. Facebook
 * requests are wrapped in Runnables and handed to withSession, which runs them now if the session
 * is valid, or after a successful login. Results go to GameView callbacks and failures are only
 * logged. Twitter tokens live in the private preferences file twitter under the keys token and
 * secret; TweetAuthorize writes them and Twitter_Logout removes them.
 */
package com.welberex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.Facebook;

import org.json.JSONArray;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Facebook and Twitter for the engine. A Facebook call without a session logs in first (the result
 * comes back through Test.onActivityResult) and then runs; answers go to the engine. Twitter goes
 * through twitter4j pointed at R.string.twitter_url; its access token is kept in the preferences.
 */
public class SocialConnect
{
	private static final String LOG_TAG = "SocialConnect";
	/**
	 * Request code for the Facebook login activity. It is package private, so other classes here
	 * can match it against a result's request code.
	 */
	static final int LOGIN_REQUEST = 96747564;

	public Facebook mFacebook = null;
	private Test mActivity;
	private GameView mGameView;
	private SharedPreferences mPrefs;

	public SocialConnect(Test activity, GameView view)
	{
		mActivity = activity;
		mGameView = view;
		mPrefs = activity.getSharedPreferences("twitter", Context.MODE_PRIVATE);
		mFacebook = new Facebook(activity.getString(R.string.facebook_app_id), activity.getString(R.string.facebook_graph_url));
	}

	/**
	 * Returns 1 on both paths, so the caller never learns whether the request ran now, will run
	 * after login, or never runs because login was canceled.
	 */
	private int withSession(final Runnable request)
	{
		if (mFacebook.isSessionValid())
		{
			request.run();
			return 1;
		}
		// The login asks for the publish_stream permission and runs request from onComplete, so a
		// request made while logged out runs only after login succeeds. A canceled login is only
		// logged and the request is dropped.
		mFacebook.authorize(mActivity, new String[] { "publish_stream" }, LOGIN_REQUEST, new Facebook.DialogListener()
		{
			public void onComplete(Bundle values)
			{
				request.run();
			}

			public void onCancel()
			{
				Log.w(LOG_TAG, "Facebook login canceled");
			}
		});
		return 1;
	}

	public int FacebookGetFriendsList()
	{
		return withSession(new Runnable()
		{
			public void run()
			{
				try
				{
					// The Graph response's data array gives one name and one id per friend, at the
					// same index in both arrays passed to the engine.
					JSONArray friends = new JSONObject(mFacebook.request("me/friends")).getJSONArray("data");
					String[] names = new String[friends.length()];
					String[] ids = new String[friends.length()];
					for (int i = 0; i < names.length; i++)
					{
						names[i] = friends.getJSONObject(i).getString("name");
						ids[i] = friends.getJSONObject(i).getString("id");
					}
					mGameView.nativeOnFacebookFriendlist(names, ids);
				}
				catch (Exception e)
				{
					Log.w(LOG_TAG, "Facebook friend list: " + e);
				}
			}
		});
	}

	public int FacebookPostMessageToUserFeed(final String userId, final String message)
	{
		return withSession(new Runnable()
		{
			public void run()
			{
				Bundle params = new Bundle();
				params.putString("message", message);
				try
				{
					// The engine gets the path it posted to, userId/feed, along with the raw
					// response text; for the user me, the path is me/feed.
					mGameView.nativeGraphApiResponse(userId + "/feed", mFacebook.request(userId + "/feed", params, "POST"));
				}
				catch (Exception e)
				{
					Log.w(LOG_TAG, "Facebook feed post: " + e);
				}
			}
		});
	}

	public void FacebookPostToWallDialog(final String text)
	{
		// Posted to the UI thread, so both the login and the feed dialog start there. The method
		// returns before either runs.
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				withSession(new Runnable()
				{
					public void run()
					{
						Bundle params = new Bundle();
						params.putString("message", text);
						mFacebook.dialog(mActivity, "feed", params, new Facebook.DialogListener()
						{
							public void onComplete(Bundle values)
							{
								Log.d(LOG_TAG, "wall post: " + values.getString("response"));
							}

							public void onCancel()
							{
								Log.d(LOG_TAG, "wall post canceled");
							}
						});
					}
				});
			}
		});
	}

	private Twitter twitter()
	{
		String url = mActivity.getString(R.string.twitter_url);
		// A new client per call picks up the tokens stored at that moment. With twitter_url U, the
		// REST base becomes U/1.1/ and tokens come from U/oauth/request_token and
		// U/oauth/access_token.
		return new TwitterFactory(new ConfigurationBuilder()
				.setOAuthConsumerKey(mActivity.getString(R.string.twitter_consumer_key))
				.setOAuthConsumerSecret(mActivity.getString(R.string.twitter_consumer_secret))
				.setOAuthAccessToken(mPrefs.getString("token", null))
				.setOAuthAccessTokenSecret(mPrefs.getString("secret", null))
				.setRestBaseURL(url + "/1.1/")
				.setOAuthRequestTokenURL(url + "/oauth/request_token")
				.setOAuthAccessTokenURL(url + "/oauth/access_token")
				.build()).getInstance();
	}

	public boolean IsTweetAuthValid()
	{
		// Only the token key is checked. The secret is written and removed in the same edits, so
		// the pair is present or absent together.
		return mPrefs.contains("token");
	}

	/** Null once authorised, else why not. */
	public String TweetAuthorize()
	{
		// If already authorised, this returns null at once, the same as a fresh success.
		if (IsTweetAuthValid())
		{
			return null;
		}
		try
		{
			// No user step between the tokens: the service grants the request token without a verifier.
			Twitter twitter = twitter();
			AccessToken token = twitter.getOAuthAccessToken(twitter.getOAuthRequestToken(), "");
			// commit writes the preferences before returning, so the next twitter() call sees the
			// new token.
			mPrefs.edit().putString("token", token.getToken()).putString("secret", token.getTokenSecret()).commit();
			return null;
		}
		catch (TwitterException e)
		{
			Log.w(LOG_TAG, "Twitter authorisation: " + e);
			// The exception message is returned as the reason, and nothing is stored.
			return e.getMessage();
		}
	}

	public int TwitterSendMessage(String text) throws TwitterException
	{
		// Failures are not caught here: a TwitterException reaches the caller, and 1 is returned
		// only after the status update succeeded.
		twitter().updateStatus(text);
		return 1;
	}

	public void Twitter_Logout()
	{
		// Both keys are removed, so IsTweetAuthValid turns false at once.
		mPrefs.edit().remove("token").remove("secret").commit();
	}
}
