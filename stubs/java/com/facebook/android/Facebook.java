// Stand-in for the Facebook Android SDK: login is an activity started for result (action LOGIN; the
// result's extras access_token and expires_in make the session), Graph API calls go over HTTP to the
// base URL it is made with, the feed dialog is an AlertDialog whose Share posts to me/feed.
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Facebook
{
	public static final String ACTION_LOGIN = "com.facebook.android.LOGIN";
	private static final long DAY = 24 * 3600 * 1000L;

	public interface DialogListener
	{
		void onComplete(Bundle values);

		void onCancel();
	}

	private final String mAppId;
	private final String mGraphUrl;
	private String mAccessToken = null;
	private long mExpires = 0;
	private DialogListener mAuthListener = null;

	public Facebook(String appId, String graphUrl)
	{
		mAppId = appId;
		mGraphUrl = graphUrl;
	}

	public boolean isSessionValid()
	{
		return mAccessToken != null && System.currentTimeMillis() < mExpires;
	}

	private void setToken(String token, String expiresIn)
	{
		mAccessToken = token;
		// An expires_in of "0" gives a session that is already over here, while the SDK takes 0 as
		// never expiring; a null value throws NumberFormatException here, where the SDK leaves the
		// expiry unchanged.
		mExpires = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public void authorize(Activity activity, String[] permissions, int requestCode, DialogListener listener)
	{
		mAuthListener = listener;
		activity.startActivityForResult(new Intent(ACTION_LOGIN).putExtra("client_id", mAppId)
				.putExtra("scope", TextUtils.join(",", permissions)), requestCode);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
		// requestCode is not checked against the code given to authorize, unlike the SDK, which
		// ignores results for other request codes.
		if (resultCode == Activity.RESULT_OK)
		{
			setToken(data.getStringExtra("access_token"), data.getStringExtra("expires_in"));
			mAuthListener.onComplete(data.getExtras());
		}
		else
		{
			mAuthListener.onCancel();
		}
	}

	public void extendAccessTokenIfNeeded(Context context, DialogListener listener)
	{
		if (!isSessionValid() || mExpires - System.currentTimeMillis() > DAY)
		{
			return;
		}
		try
		{
			Bundle params = new Bundle();
			params.putString("grant_type", "fb_exchange_token");
			params.putString("fb_exchange_token", mAccessToken);
			Uri answer = Uri.parse("?" + request("oauth/access_token", params, "GET"));
			setToken(answer.getQueryParameter("access_token"), answer.getQueryParameter("expires"));
		}
		catch (IOException e)
		{
			Log.w("Facebook", "token not extended: " + e);
		}
	}

	public String request(String graphPath) throws IOException
	{
		return request(graphPath, new Bundle(), "GET");
	}

	public String request(String graphPath, Bundle params, String method) throws IOException
	{
		Uri.Builder query = new Uri.Builder();
		if (mAccessToken != null)
		{
			query.appendQueryParameter("access_token", mAccessToken);
		}
		for (String key : params.keySet())
		{
			query.appendQueryParameter(key, params.getString(key));
		}
		String encoded = query.build().getEncodedQuery();
		boolean post = method.equals("POST");
		HttpURLConnection connection = (HttpURLConnection)new URL(mGraphUrl + "/" + graphPath + (post ? "" : "?" + encoded)).openConnection();
		if (post)
		{
			connection.setDoOutput(true);
			connection.getOutputStream().write(encoded.getBytes("UTF-8"));
		}
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; )
		{
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	public void dialog(Context context, final String action, final Bundle params, final DialogListener listener)
	{
		new AlertDialog.Builder(context).setTitle(action).setMessage(params.getString("message"))
				.setPositiveButton("Share", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Bundle values = new Bundle();
						try
						{
							values.putString("response", request("me/" + action, params, "POST"));
							listener.onComplete(values);
						}
						catch (IOException e)
						{
							Log.w("Facebook", action + " not posted: " + e);
							listener.onCancel();
						}
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						listener.onCancel();
					}
				}).show();
	}
}
