/*
 * Tests the game's leaderboard, feed and social calls. Facebook and Twitter traffic goes to local
 * GraphServer and TwitterServer instances, whose ports are parsed from the app's own url resources
 * so that both sides agree. Each server is stopped in a finally block, so a failing assertion does
 * not leave its port bound. OpenFeint calls are checked through native callbacks, started intents
 * and the child count of the game layout.
 */
package com.welberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.openfeint.api.OpenFeint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import socialserver.GraphServer;
import socialserver.TwitterServer;

@RunWith(RobolectricTestRunner.class)
public class SocialTest
{
	@Before
	public void setUp()
	{
		Engine.listen();
		// The SDK stand-in keeps its start in statics: forget an earlier test's, as a closed app does.
		OpenFeint.onExit();
	}

	private static int port(int setting)
	{
		// Uri.getPort gives -1 when the url names no port.
		return Uri.parse(RuntimeEnvironment.getApplication().getString(setting)).getPort();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void openFeintSubmitsShowsDashboardAndFeed() throws Exception
	{
		GameActivity activity = Launch.game();
		GameView view = Launch.view(activity);
		// Before EnableGameCenterAPI, the submit reports false. After enabling and idling, the
		// same submit reports true.
		view.SubmitAchievement(0, "first_win");
		assertEquals("nativeOnSubmitAchievement(first_win, false)", Engine.await("nativeOnSubmitAchievement("));
		view.EnableGameCenterAPI(1);
		// Runs whatever enabling posted to the main looper before the next submits.
		idle();
		Engine.listen();
		view.SubmitAchievement(1, "first_win");
		view.SubmitHighscore(0, 1500, "weekly");
		assertEquals("nativeOnSubmitAchievement(first_win, true)", Engine.await("nativeOnSubmitAchievement("));
		assertEquals("nativeOnSubmitHighscore(1500, weekly, true)", Engine.await("nativeOnSubmitHighscore("));
		view.ShowDashboard(0, 3);
		Intent dashboard = shadowOf(activity).getNextStartedActivity();
		assertEquals(OpenFeint.ACTION_DASHBOARD, dashboard.getAction());
		// The dashboard intent carries the window number and the app id from resources.
		assertEquals(3, dashboard.getIntExtra("window", -1));
		assertEquals(activity.getString(R.string.openfeint_id), dashboard.getStringExtra("app_id"));
		ViewGroup layout = (ViewGroup)activity.findViewById(R.id.GameLayout);
		int views = layout.getChildCount();
		// Showing the feed adds one child to the game layout, and hiding it removes that child
		// again.
		view.GameFeedShow();
		idle();
		assertEquals(views + 1, layout.getChildCount());
		view.GameFeedHide();
		idle();
		assertEquals(views, layout.getChildCount());
	}

	@Test
	public void amazonBuildWithoutFacebookHasNeitherOpenFeintNorSocial() throws Exception
	{
		// These features together disable OpenFeint, Facebook and Twitter: nothing is reported or
		// started, and both social calls return 0.
		Launch.features("autorotate,amazon,facebook_disabled");
		GameActivity activity = Launch.game();
		GameView view = Launch.view(activity);
		ViewGroup layout = (ViewGroup)activity.findViewById(R.id.GameLayout);
		int views = layout.getChildCount();
		view.EnableGameCenterAPI(0);
		view.GameFeedShow();
		idle();
		view.SubmitAchievement(0, "first_win");
		view.SubmitHighscore(0, 1500, "weekly");
		view.ShowDashboard(0, 3);
		assertFalse(Engine.called("nativeOnSubmit"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(views, layout.getChildCount());
		assertEquals(0, view.Facebook_RequestFriendList());
		assertEquals(0, view.Twitter_Authenticate("", ""));
	}

	@Test
	public void facebookLogsInThenListsFriendsPostsAndExtendsToken() throws Exception
	{
		GraphServer graph = new GraphServer(port(R.string.facebook_graph_url));
		try
		{
			GameActivity activity = Launch.game();
			GameView view = Launch.view(activity);
			// A return of 1 means a login was started. Feeding back a result with token t1 then
			// lets the friend list load.
			assertEquals(1, view.Facebook_RequestFriendList());
			ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(96747564, login.requestCode);
			shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK,
					new Intent().putExtra("access_token", "t1").putExtra("expires_in", "3600"));
			assertEquals("nativeOnFacebookFriendlist([Ann Lee, Bob Ray], [1001, 1002])", Engine.await("nativeOnFacebookFriendlist("));
			view.Facebook_SendFeedMessage("1002", "Beat 1500!");
			assertEquals("nativeGraphApiResponse(1002/feed, {\"id\":\"1002_1\"})", Engine.await("nativeGraphApiResponse("));
			view.FacebookPostToWallDialog("I won");
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("I won", shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			// The server records each post as target and text: the feed message to 1002, then the
			// dialog post to me.
			assertEquals("[1002: Beat 1500!, me: I won]", graph.mPosts.toString());
			((Instrumentation)ReflectionHelpers.getField(activity, "mInstrumentation")).callActivityOnResume(activity);
			view.Facebook_RequestFriendList();
			// After the resume, the next request carries access_token=t1x instead of t1, which
			// shows the resume replaced the token.
			assertTrue(graph.mRequests.toString(), graph.mRequests.get(graph.mRequests.size() - 1).contains("access_token=t1x"));
		}
		finally
		{
			graph.stop();
		}
	}

	@Test
	public void twitterAuthorisesPostsAndLogsOut() throws Exception
	{
		TwitterServer twitter = new TwitterServer(port(R.string.twitter_url));
		try
		{
			GameView view = Launch.view(Launch.game());
			assertFalse(view.Twitter_IsAuthValid());
			// Sending returns 0 before authorisation and after logout. Only the message sent while
			// authorised reaches the server.
			assertEquals(0, view.Twitter_SendMessage("too early"));
			assertEquals(1, view.Twitter_Authenticate("", ""));
			assertTrue(view.Twitter_IsAuthValid());
			assertEquals(1, view.Twitter_SendMessage("New record: 1500"));
			view.Twitter_Logout();
			assertFalse(view.Twitter_IsAuthValid());
			assertEquals(0, view.Twitter_SendMessage("after"));
			assertEquals("[New record: 1500]", twitter.mStatuses.toString());
		}
		finally
		{
			twitter.stop();
		}
	}
}
