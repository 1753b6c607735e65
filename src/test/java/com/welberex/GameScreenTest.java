/*
 * Each test launches GameActivity through Launch, usually after writing the packs and awaiting
 * nativeInit. It checks the native calls the engine saw through Engine, which @Before resets.
 * Rendering is driven by hand: Launch.frame calls the renderer directly, and the main looper is
 * idled to run posted UI work. The order of frames, clicks and idles in each test therefore
 * decides what has reached the engine when it asserts.
 */
package com.welberex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.Choreographer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest
{
	@Before
	public void listen()
	{
		Engine.listen();
	}

	@Test
	public void launchHandsTheDeviceSetupToTheEngine() throws Exception
	{
		GameActivity activity = Launch.game();
		PackFilesManager packs = activity.GetPackFilesManager();
		// The launcher hands on the ETC1 and ATC extension string that Launch's GL proxy returns.
		assertEquals(Launch.GL_EXTENSIONS, activity.getIntent().getStringExtra("GLExtensionsString"));
		// With those extensions the pack manager is expected to report textures 3 named atc and
		// platform 1.
		assertEquals(3, packs.GetTexturesType());
		assertEquals("atc", packs.GetTextureName());
		assertEquals(1, packs.GetPlatformType());
		assertTrue(Launch.dataFolder().isDirectory());
		String user = activity.getFilesDir() + "/" + activity.getString(R.string.app_name) + "/user";
		// Expected arguments: en, the data folder with a trailing slash, files/<app_name>/user,
		// the same 1 and 3 checked above, the extensions, and [autorotate].
		assertEquals("nativeInit(en, " + Launch.dataFolder() + "/, " + user + ", 1, 3, " + Launch.GL_EXTENSIONS
				+ ", [autorotate])", Engine.await("nativeInit("));
		// The data pack name takes a texture suffix. For example, data becomes data_atc here and
		// data_dxt below, where only the S3TC extension is given.
		assertEquals("data_atc", Launch.view(activity).getDataPackName("data"));

		// Replaces the launcher's extension string with S3TC alone before a second activity is
		// started.
		Intent s3tc = Launch.launch("w1280dp-h800dp-land-mdpi").putExtra("GLExtensionsString", "GL_EXT_texture_compression_s3tc");
		assertEquals("data_dxt", Launch.view(Robolectric.buildActivity(GameActivity.class, s3tc).setup().get()).getDataPackName("data"));
	}

	@Test
	public void smallScreenShowsWrongResolutionDialogThatFinishes()
	{
		// An 800x480 screen brings up the wrong-resolution message in place of the game.
		GameActivity activity = Launch.start("w800dp-h480dp-land-mdpi");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.wrong_resolution_message), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// Tears the activity down fully so the next check covers its whole life: nativeInit must
		// never have been called.
		Launch.controller.pause().stop().destroy();
		assertFalse(Engine.called("nativeInit("));
	}

	@Test
	public void logosShowInTurnATapSkipsOneThenTheGameLayout() throws Exception
	{
		Launch.packs();
		// Only create() runs here, so the frame callback is posted before start, resume and
		// visible run the logos.
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, Launch.launch("w1280dp-h800dp-land-mdpi")).create();
		final GameActivity activity = controller.get();
		final View logos = activity.findViewById(R.id.LogoLayoutInMain);
		final List<String> shown = new ArrayList<String>();
		final List<Long> since = new ArrayList<Long>();
		// Runs once per frame and posts itself again until the game layout shows. It records each
		// change of screen along with its time.
		Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback()
		{
			public void doFrame(long frameTime)
			{
				// Tells the logos apart by the background's resource id, logo_welberex or else
				// fridays. A hidden logo layout means the game.
				String logo = logos.getVisibility() != View.VISIBLE ? "game" : shadowOf(logos.getBackground()).getCreatedFromResId() == R.drawable.logo_welberex ? "welberex" : "fridays";
				if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(logo))
				{
					shown.add(logo);
					since.add(SystemClock.uptimeMillis());
					if (logo.equals("fridays"))
					{
						// When the second logo appears, the loading screen starts and progress is
						// set to 0.5. The check below reads that back as 50 on the bar.
						activity.launchLoadingScreen();
						Launch.view(activity).SetProgressValue(0.5);
					}
				}
				// While the first logo's animation runs, a tap goes in every frame to skip it.
				if (logo.equals("welberex") && logos.getAnimation().hasStarted())
					logos.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
				if (!logo.equals("game"))
					Choreographer.getInstance().postFrameCallback(this);
			}
		});
		// The assertions that follow expect all three screens to be recorded by the time this
		// returns.
		controller.start().resume().visible();
		assertEquals(List.of("welberex", "fridays", "game"), shown);
		// The tap cuts the first logo short, so the second follows within 100 ms. The untapped
		// second logo lasts at least 4000 ms.
		assertTrue(since.get(1) - since.get(0) < 100);
		assertTrue(since.get(2) - since.get(1) >= 4000);
		assertEquals(50, ((ProgressBar)activity.findViewById(R.id.LogoProgressBarInMain)).getProgress());
		// StopLogos(true) hides the black background and shows the game layout once the posted
		// work runs.
		Launch.view(activity).StopLogos(true);
		shadowOf(getMainLooper()).idle();
		assertEquals(View.GONE, activity.findViewById(R.id.BlackBackground).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.GameLayout).getVisibility());
	}

	@Test
	public void rendererRunsGlInitResizeThenUpdates() throws Exception
	{
		GameView view = Launch.view(Launch.game());
		Launch.frame(view);
		Launch.frame(view);
		// Calling onSurfaceCreated again on the same renderer, after the frames have created it
		// once, is expected to bring nativeContextLost.
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
		renderer.onSurfaceCreated(null, null);
		// The pause and resume give the last two calls checked below.
		Launch.controller.pause().resume();
		List<String> calls = new ArrayList<String>(Engine.calls());
		// retainAll keeps every occurrence, so the expected list fixes both the order and the
		// count of each listed call.
		calls.retainAll(List.of("nativeInit(", "nativeInitGL()", "nativeResize(1280, 800, 1280, 800)", "nativeUpdate()", "nativeContextLost()"));
		assertEquals(List.of("nativeInitGL()", "nativeResize(1280, 800, 1280, 800)", "nativeUpdate()", "nativeContextLost()"), calls);
		// nativeInit must be recorded before nativeInitGL.
		assertTrue(Engine.calls().indexOf(Engine.await("nativeInit(")) < Engine.calls().indexOf("nativeInitGL()"));
		assertEquals("nativeOnPause()", Engine.calls().get(Engine.calls().size() - 2));
		assertEquals("nativeOnResume()", Engine.calls().get(Engine.calls().size() - 1));
	}

	@Test
	public void touchesAndBackKeyReachTheEngine() throws Exception
	{
		GameActivity activity = Launch.game();
		GameView view = Launch.view(activity);
		Launch.frame(view);
		// The assertion expects down to send 0, up 1 and move 2. The last number is 0 for the
		// first finger and 1 for the second, and nativeClearTouchTracks follows the last up.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		view.onTouchEvent(secondFinger(MotionEvent.ACTION_POINTER_DOWN, 30, 40));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 11, 21, 0));
		view.onTouchEvent(secondFinger(MotionEvent.ACTION_POINTER_UP, 31, 41));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12, 22, 0));
		assertTrue(Engine.calls().containsAll(List.of("nativeOnTouchEvent(0, 10.0, 20.0, 0)", "nativeOnTouchEvent(0, 30.0, 40.0, 1)",
				"nativeOnTouchEvent(2, 11.0, 21.0, 0)", "nativeOnTouchEvent(1, 31.0, 41.0, 1)", "nativeOnTouchEvent(1, 12.0, 22.0, 0)",
				"nativeClearTouchTracks()")));

		// The back key is queued: nothing reaches the engine until the next frame, which delivers
		// key 4, KEYCODE_BACK.
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(Engine.called("nativeOnKeyEvent("));
		Launch.frame(view);
		assertEquals("nativeOnKeyEvent(0, 4, 0)", Engine.await("nativeOnKeyEvent("));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.confirm_message), shadowOf(dialog).getMessage());
		// Reset before the negative button so that await sees the nativeOnResume it brings.
		Engine.listen();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("nativeOnResume()", Engine.await("nativeOnResume("));
		assertFalse(activity.isFinishing());
		// while the render thread is inside a native update, back waits for it before pausing the engine
		ReentrantLock rendererLock = ReflectionHelpers.getField(view, "mRendererLock");
		// The latch lets the test press back only once this thread holds the renderer lock.
		CountDownLatch updating = new CountDownLatch(1);
		AtomicBoolean pausedInUpdate = new AtomicBoolean();
		Thread render = new Thread(() -> {
			rendererLock.lock();
			updating.countDown();
			try
			{
				Thread.sleep(300);
			}
			catch (InterruptedException e)
			{
			}
			// Records whether nativeOnPause arrived while the lock was still held. The assertion
			// below requires that it did not.
			pausedInUpdate.set(Engine.called("nativeOnPause("));
			rendererLock.unlock();
		});
		render.start();
		updating.await();
		activity.onBackPressed();
		// Joining first ensures pausedInUpdate has been written before it is read.
		render.join();
		assertFalse(pausedInUpdate.get());
		assertEquals("nativeOnPause()", Engine.await("nativeOnPause("));
		// The exit dialog's positive button finishes the activity once posted work runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	/** A second finger at (x, y) going down or up while the first stays at (10, 20). */
	private static MotionEvent secondFinger(int action, float x, float y)
	{
		// Pointer 0 keeps the default id 0, and pointer 1 gets id 1.
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		ids[1].id = 1;
		at[0].x = 10;
		at[0].y = 20;
		at[1].x = x;
		at[1].y = y;
		// Pointer index 1 goes into the action's index bits. For example, ACTION_POINTER_DOWN (5)
		// becomes 5 | 1 << 8 = 261. The remaining arguments are two pointers, x and y precision 1,
		// and zero for everything else.
		return MotionEvent.obtain(0, 0, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void typedTextReachesTheEngineOnTheNextFrame() throws Exception
	{
		GameActivity activity = Launch.game();
		GameView view = Launch.view(activity);
		EditText edit = activity.findViewById(R.id.EditText);
		Launch.frame(view);
		view.showEditText();
		// showEditText posts its work, so the looper is idled before the visibility is checked.
		shadowOf(getMainLooper()).idle();
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.setText("Hello");
		// The typed text is not sent until the next frame.
		assertFalse(Engine.called("nativeOnTextEdited("));
		Launch.frame(view);
		assertEquals("nativeOnTextEdited(Hello)", Engine.await("nativeOnTextEdited("));
		view.hideEditText();
		shadowOf(getMainLooper()).idle();
		assertEquals(View.GONE, edit.getVisibility());
	}
}
