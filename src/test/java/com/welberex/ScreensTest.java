/*
 * Covers the screens the game view opens outside play: the rate-me dialog, store links, the
 * newsletter subscriber, and mail and install intents. The game helper sets the build features
 * before launching, so each test picks its store variant. The next helper idles the main looper to
 * flush posted starts, then takes the latest started intent, or null when nothing was started.
 */
package com.welberex;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.welberex.subscriber.SubscriberActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
	/**
	 * The store page url; it also ends the shared message text.
	 */
	private static final String RATE = "market://details?id=com.welberex";
	private static final String AMAZON = "http://www.amazon.com/gp/mas/dl/android?p=com.welberex";
	private GameActivity mActivity;

	@Before
	public void listen()
	{
		Engine.listen();
	}

	private GameView game(String features) throws Exception
	{
		Launch.features(features);
		mActivity = Launch.game();
		return Launch.view(mActivity);
	}

	private Intent next()
	{
		shadowOf(getMainLooper()).idle();
		return shadowOf(mActivity).getNextStartedActivity();
	}

	/** Shows the rate-me dialog, clicks button and returns the dialog's message. */
	private String rate(int button)
	{
		// Passing true shows the dialog first. The test below shows that false opens the store
		// page at once.
		Launch.view(mActivity).ShowToRatingRequest(true);
		shadowOf(getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void rateMeRatesOrWaits() throws Exception
	{
		GameView view = game("autorotate");
		assertEquals(mActivity.getString(R.string.rate_me_text_google_play), rate(BUTTON_POSITIVE));
		// Pressing the positive button reports 0 and opens RATE. Pressing the negative one reports
		// 2 and opens nothing.
		assertEquals("nativeOnRated(0)", Engine.await("nativeOnRated("));
		assertEquals(RATE, next().getDataString());
		Engine.listen();
		rate(BUTTON_NEGATIVE);
		assertEquals("nativeOnRated(2)", Engine.await("nativeOnRated("));
		assertNull(next());
		view.ShowToRatingRequest(false);
		assertEquals(RATE, next().getDataString());
	}

	@Test
	public void moreGamesOpenTheStoreSearch() throws Exception
	{
		game("autorotate").ShowBrowser(0);
		assertEquals("market://search?q=welberex", next().getDataString());
	}

	@Test
	public void amazonBuildRatesAndBrowsesOnAmazonWelberexBuildAsksNothing() throws Exception
	{
		GameView view = game("amazon");
		assertEquals(mActivity.getString(R.string.rate_me_text_amazon_store), rate(BUTTON_POSITIVE));
		assertEquals(AMAZON, next().getDataString());
		view.ShowBrowser(0);
		// Browsing on the amazon build reuses the amazon link with &showAll=1 appended.
		assertEquals(AMAZON + "&showAll=1", next().getDataString());
		// Reset so that the amazon run's dialog cannot be taken as the latest one.
		ShadowAlertDialog.reset();
		game("welberex").ShowToRatingRequest(true);
		shadowOf(getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newsSubscriberMailsTheSubscription() throws Exception
	{
		// Starts SubscriberActivity with the app name as an extra. Its button sends a mailto
		// intent whose subject is formatted from that name, then finishes.
		game("autorotate").OpenEmailApp();
		Intent intent = next();
		String app = mActivity.getString(R.string.app_name);
		assertEquals(app, intent.getStringExtra("Application Name"));
		SubscriberActivity subscriber = Robolectric.buildActivity(SubscriberActivity.class, intent).setup().get();
		subscriber.findViewById(R.id.subscriber_button).performClick();
		Intent mail = shadowOf(subscriber).getNextStartedActivity();
		assertEquals(Uri.parse("mailto:" + mActivity.getString(R.string.subscriber_address)), mail.getData());
		assertEquals(mActivity.getString(R.string.subscriber_subject, app), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(subscriber.isFinishing());
	}

	@Test
	public void sendMessageOffersMailWithTheRateUrl() throws Exception
	{
		game("autorotate").OpenSendMessageWindow("Play it", "Fun");
		// The started intent wraps the send intent in EXTRA_INTENT. The text is the message, a
		// newline, then the store url.
		Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Fun", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Play it\n" + RATE, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void externalApkOpensWithItsMimeType() throws Exception
	{
		File apk = new File(Launch.dataFolder(), "extra.apk");
		// The apk file need not exist; only the intent's data and mime type are checked.
		game("autorotate").InstallExternalApk(apk);
		Intent intent = next();
		assertEquals(Uri.fromFile(apk), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}
}
