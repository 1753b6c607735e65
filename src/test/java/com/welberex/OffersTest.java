/*
 * Checks the game's calls into analytics, offer-wall, reward and check-in libraries. FlurryAgent
 * calls are captured as text lines in a shared log and compared as strings. Reward, unlock, offer,
 * currency and udid requests go to a local OffersServer, which answers with canned text and
 * records each request path. The setup clears the log and ChartBoost installs and starts the
 * server. The teardown stops the server so the next test can bind the same port.
 */
package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.aarki.AarkiOfferActivity;
import com.aarki.AarkiUserBalance;
import com.android.vending.billing.MarketBillingService;
import com.chartboost.sdk.ChartBoost;
import com.flurry.android.FlurryAgent;
import com.heyzap.sdk.HeyzapLib;
import com.sponsorpay.sdk.android.publisher.OfferWallActivity;
import com.sponsorpay.sdk.android.publisher.UnlockOfferWallActivity;

import offersserver.OffersServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OffersTest
{
	private OffersServer mServer;
	/**
	 * The log is static, so it keeps entries across tests; that is why setup and several steps
	 * clear it.
	 */
	private final List<String> mLog = FlurryAgent.sLog;

	@Before
	public void start() throws Exception
	{
		Engine.listen();
		mLog.clear();
		ChartBoost.sInstalls.clear();
		mServer = new OffersServer(18660);
	}

	@After
	public void stop()
	{
		mServer.stop();
	}

	/**
	 * Builds the class name followed by each named string extra, separated by spaces. A missing
	 * extra prints as null, which makes a wrong extra name fail the comparison.
	 */
	private static String wall(Intent intent, String... extras)
	{
		String text = intent.getComponent().getClassName();
		for (String extra : extras)
		{
			text += " " + intent.getStringExtra(extra);
		}
		return text;
	}

	@Test
	public void flurryEventsSessionsAndReports() throws Exception
	{
		Launch.start();
		// The regular expression accepts either State, so the check does not depend on which
		// outcome startup reaches.
		assertTrue(mLog.toString(), mLog.toString().matches(".*logEvent\\(Download, \\{.*State=(SCREEN_SHOWN|FAILED).*"));

		mLog.clear();
		GameActivity activity = Launch.game();
		GameView view = Launch.view(activity);
		// The segment event name is taken from the resource array at the activity's segment index,
		// so the expected event follows whatever index this launch got.
		String segment = activity.getResources().getStringArray(R.array.AB_SegmentEvents)[activity.GetABSegmentIdx()];
		assertTrue(mLog.toString(), mLog.containsAll(Arrays.asList("onStartSession(WELBEREXFLURRYKEY)", "logEvent(" + segment + ", {param=value})")));

		mLog.clear();
		view.AddFlurryParam("level", "3");
		view.AddFlurryParam("mode", "hard");
		// Params added before the first event go with that event and are then cleared, which is
		// why Menu logs with {}. The true argument makes LevelDone a timed event.
		view.SendFlurryEvent("LevelDone", true);
		view.SendFlurryEvent("Menu", false);
		view.EndTimedEvent("LevelDone");
		assertEquals(Arrays.asList("logEvent(LevelDone, {level=3, mode=hard}, timed)", "logEvent(Menu, {})", "endTimedEvent(LevelDone)"), mLog);

		// Setting ANDROID_ID makes the udid report carry device-7.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
		// The billing service returns order-7 for the next purchase. The purchase then reports 0
		// both to the engine and as the Purchase event's State.
		MarketBillingService.payNextPurchase("order-7");
		view.RequestPurchase("coins", false);
		Engine.await("nativeOnPurchase(0");
		// The udid report arrives asynchronously, so this polls up to 500 times at 10 ms
		// intervals, about 5 s, until the server has recorded a request.
		for (int i = 0; i < 500 && mServer.mRequests.isEmpty(); i++)
		{
			Thread.sleep(10);
		}
		assertTrue(mLog.contains("logEvent(Purchase, {Item=coins, State=0})"));
		assertEquals(Arrays.asList("/welberex/udid?app=com.welberex&udid=device-7"), mServer.mRequests);

		// Pausing and then stopping the activity ends the analytics session as its last logged
		// call.
		Launch.controller.pause().stop();
		assertEquals("onEndSession()", mLog.get(mLog.size() - 1));
	}

	@Test
	public void flurryOffersAndRewards() throws Exception
	{
		GameView view = Launch.view(Launch.game());
		mLog.clear();
		// An empty placement falls back to "default" for the catalog and both events.
		view.ShowFlurryOffers("");
		assertEquals(Arrays.asList("openCatalog(default)", "logEvent(Flurry catalog default, {Event=opened})",
				"logEvent(Flurry catalog offers default, {Count=0})"), mLog);

		// The answer lists amounts separated by spaces. Each amount becomes one nativeOnReward,
		// followed by a single completion call.
		mServer.answer("/flurry/rewards", "5 20", null);
		// Starts a fresh call record, so calls() holds only the reward calls.
		Engine.listen();
		view.RequestFlurryRewards(1234);
		Engine.await("nativeOnRewardComplete(");
		assertEquals(Arrays.asList("nativeOnReward(5)", "nativeOnReward(20)", "nativeOnRewardComplete()"), Engine.calls());
		assertEquals(Arrays.asList("/flurry/rewards?accessCode=WELBEREXACCESSCODE&apiKey=WELBEREXFLURRYKEY&since=1234"), mServer.mRequests);
	}

	@Test
	public void aarkiActsForListedProductsOnly() throws Exception
	{
		GameActivity activity = Launch.game();
		GameView view = Launch.view(activity);
		view.ShowAarkiOffers(0);
		assertEquals(AarkiOfferActivity.class.getName() + " welberex_coins", wall(shadowOf(activity).getNextStartedActivity(), "placementId"));

		// 40 is credited with no listener. The first request reports 40 and the second reports 0,
		// although the stored balance stays 40, so each request reports only the increase since
		// the previous check.
		AarkiUserBalance.add("welberex_coins", 40, null);
		Engine.listen();
		view.RequestAarkiRewards(0);
		view.RequestAarkiRewards(0);
		assertEquals(Arrays.asList("nativeOnReward(40)", "nativeOnReward(0)"), Engine.calls());

		Engine.listen();
		// Index 1 maps to no listed product, so neither a wall nor a reward follows.
		view.ShowAarkiOffers(1);
		view.RequestAarkiRewards(1);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(Engine.calls().isEmpty());
	}

	@Test
	public void sponsorPayFeaturesWallsOffersAndCurrency() throws Exception
	{
		GameActivity activity = Launch.game();
		GameView view = Launch.view(activity);
		// Each answer line holds an item and a flag. Only items flagged true come back, so level3
		// is left out.
		mServer.answer("/sponsorpay/unlock", "level2 true\nlevel3 false\nskin1 true", "tok");
		Engine.listen();
		view.Sposorpay_RequestFeatures("app1", "ann", "tok");
		assertEquals("nativeOnSponsorpayFeatures(0, [level2, skin1])", Engine.await("nativeOnSponsorpayFeatures("));

		view.Sposorpay_ShowSponsorPayFeatureUnlockWall("app1", "ann", "101", "level3", "Level 3");
		assertEquals(UnlockOfferWallActivity.class.getName() + " app1 ann 101 level3",
				wall(shadowOf(activity).getNextStartedActivity(), "appId", "userId", "offer_types", "unlockItemId"));
		view.Sposorpay_ShowOfferwall("app1", "ann", "102");
		assertEquals(OfferWallActivity.class.getName() + " app1 ann 102",
				wall(shadowOf(activity).getNextStartedActivity(), "appId", "userId", "offer_types"));

		String[] answers = { "<offers><offer id=\"1\"/></offers>", "<offers/>", "broken" };
		for (int i = 0; i < 3; i++)
		{
			mServer.answer("/sponsorpay/offers", answers[i], null);
			Engine.listen();
			activity.SponsorPayCallRewarder("app1", "secret", "tok", "ann", "101");
			// The expected first argument equals the loop index: 0, 1 and 2 for the well-formed,
			// empty and malformed answers. The raw answer text is passed on unchanged.
			assertEquals("nativeOnSponsorpayOffers(" + i + ", " + answers[i] + ")", Engine.await("nativeOnSponsorpayOffers("));
		}

		mServer.answer("/sponsorpay/currency", "t9 25", "tok");
		Engine.listen();
		activity.SponsorPayGetCurrency("app1", "secret", "tok", "ann");
		// The answer "t9 25" becomes transaction id t9 and the amount 25 formatted with two
		// decimals, 25.00.
		assertEquals("nativeOnSponsorpayCurrency(0, t9, 25.00)", Engine.await("nativeOnSponsorpayCurrency("));
	}

	@Test
	public void heyZapCheckinAndChartBoostInstall() throws Exception
	{
		GameActivity activity = Launch.game();
		Launch.view(activity).HeyZapChekin("Beat level 3");
		assertEquals("Beat level 3", HeyzapLib.sCheckins.get(HeyzapLib.sCheckins.size() - 1));
		// The install is recorded exactly once, carrying the app id and signature from the
		// manifest meta-data.
		Bundle meta = activity.getPackageManager().getApplicationInfo("com.welberex", PackageManager.GET_META_DATA).metaData;
		assertEquals(Arrays.asList(meta.getString("CHARTBOOST_APP_ID") + " " + meta.getString("CHARTBOOST_APP_SIGNATURE")), ChartBoost.sInstalls);

		ChartBoost.sInstalls.clear();
		// With the amazon feature, launching the game installs nothing.
		Launch.features("autorotate,amazon");
		Launch.game();
		assertTrue(ChartBoost.sInstalls.isEmpty());
	}
}
