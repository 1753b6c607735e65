/*
 * Start runs on a new thread: it builds a signed request URL, fetches the reply and parses it. The
 * listener's methods therefore run on that thread, not the caller's, and Start returns before any
 * of them. An empty offers list and a failure go to separate callbacks. CreateConnector is
 * independent of Start and sends the SDK connector's currency results straight to the GameView.
 */
package com.welberex.sponsorpay;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.sponsorpay.sdk.android.publisher.currency.VirtualCurrencyConnector;
import com.welberex.GameView;
import com.welberex.R;

import java.io.StringReader;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// Asks SponsorPay's offers server for the offers open to a player (an XML list of <offer> elements)
// and gives the listener the answer
public class Rewarder
{
	public interface LoadingStatusListener
	{
		void onOffersRecieved(String xml, List<Offer> offers);

		void onOffersRequestError(String error);

		void onNoOffersAvailable(String xml);
	}

	private final Context mContext;
	private final String mPlayer;
	private final String mAppId;
	private final HashMap<String, String> mCustomParams;
	private final String mSecretKey;
	private final LoadingStatusListener mListener;

	public Rewarder(Context context, String player, String appId, HashMap<String, String> customParams, String secretKey,
			LoadingStatusListener listener)
	{
		mContext = context;
		mPlayer = player;
		mAppId = appId;
		mCustomParams = customParams;
		mSecretKey = secretKey;
		mListener = listener;
	}

	public static String GetCurrencyConnectorKey(String appId, String player)
	{
		// Joins app id and player with a colon; for example, appId 123 and player p1 give
		// "123:p1".
		return appId + ":" + player;
	}

	// Coins earned go to the engine as nativeOnSponsorpayCurrency(0, transaction id, coins); a failure as (2, error, 0)
	public VirtualCurrencyConnector CreateConnector(String securityToken, final GameView view)
	{
		return new VirtualCurrencyConnector(mContext, mPlayer, mAppId, securityToken, new VirtualCurrencyConnector.Listener()
		{
			@Override
			public void onDeltaOfCoins(String transactionId, double coins)
			{
				view.nativeOnSponsorpayCurrency(0, transactionId, coins);
			}

			@Override
			public void onError(String error)
			{
				view.nativeOnSponsorpayCurrency(2, error, 0);
			}
		});
	}

	// The request is signed with the secret key: hashkey = SHA-1 of its query followed by the key
	public int Start()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				String xml = null;
				try
				{
					Uri.Builder request = Uri.parse(mContext.getString(R.string.sponsorpay_offers_url)).buildUpon()
							.appendQueryParameter("appid", mAppId).appendQueryParameter("uid", mPlayer);
					// Copying into a TreeMap sorts the custom params by key. The query, and the
					// hash built from it, then come out the same for the same params whatever
					// order the HashMap holds them in.
					for (Map.Entry<String, String> param : new TreeMap<String, String>(mCustomParams).entrySet())
					{
						request.appendQueryParameter(param.getKey(), param.getValue());
					}
					// The hash covers the encoded query as built so far (appid, uid and the sorted
					// params) with the key appended. hashkey itself is added after, so it is not
					// part of the hashed text.
					byte[] hash = MessageDigest.getInstance("SHA-1").digest((request.build().getEncodedQuery() + mSecretKey).getBytes("UTF-8"));
					// BigInteger drops leading zero bytes, and %040x pads the result back to
					// SHA-1's 40 hex digits. For example, a hash whose first byte is 0x0a prints
					// starting with 0a, not a.
					request.appendQueryParameter("hashkey", String.format("%040x", new BigInteger(1, hash)));
					// The \A delimiter makes the whole reply a single token. An empty reply makes
					// next() throw, and that is reported as an error while xml is still null.
					xml = new Scanner(new URL(request.build().toString()).openStream(), "UTF-8").useDelimiter("\\A").next();
					NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(new InputSource(new StringReader(xml))).getElementsByTagName("offer");
					List<Offer> offers = new ArrayList<Offer>();
					for (int i = 0; i < nodes.getLength(); i++)
					{
						offers.add(new Offer((Element) nodes.item(i)));
					}
					if (offers.isEmpty())
					{
						mListener.onNoOffersAvailable(xml);
					}
					else
					{
						mListener.onOffersRecieved(xml, offers);
					}
				}
				catch (Exception e)
				{
					Log.w("Rewarder", "Start: " + e);
					// Once the reply has been read, as when parsing fails, the listener gets the
					// raw XML instead of the exception text.
					mListener.onOffersRequestError(xml != null ? xml : e.toString());
				}
			}
		}.start();
		// The request's outcome reaches the caller only through the listener. This return value is
		// always 0.
		return 0;
	}
}
