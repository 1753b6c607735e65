// Stand-in for SponsorPay's server response: a body signed with the app's security token (SHA-1 of body + token).
package com.sponsorpay.sdk.android.publisher;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Scanner;

public class AbstractResponse
{
	public String mBody;
	public String mSignature;

	public boolean verifySignature(String securityToken)
	{
		return mBody != null && sign(mBody, securityToken).equals(mSignature);
	}

	public static String sign(String body, String securityToken)
	{
		try
		{
			byte[] hash = MessageDigest.getInstance("SHA-1").digest((body + securityToken).getBytes("UTF-8"));
			return String.format("%040x", new BigInteger(1, hash));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	// Asks the server at the app's string setting; the body stays null when that fails
	public void fetch(Context context, String setting, Map<String, String> params)
	{
		try
		{
			Uri.Builder url = Uri.parse(context.getString(context.getResources().getIdentifier(setting, "string", context.getPackageName()))).buildUpon();
			for (Map.Entry<String, String> param : params.entrySet())
			{
				url.appendQueryParameter(param.getKey(), param.getValue());
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url.build().toString()).openConnection();
			Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
			mBody = body.hasNext() ? body.next() : "";
			mSignature = connection.getHeaderField("Signature");
			body.close();
		}
		catch (Exception e)
		{
			Log.w("SponsorPay", setting + ": " + e);
		}
	}
}
