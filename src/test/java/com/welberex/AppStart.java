/*
 * Writes each listed pack, 300 KB of zeros, into a temp folder and serves that folder on port
 * 18642. It then drives GameActivity with Robolectric, pressing each dialog's positive button and
 * running the main looper by hand between steps. Engine.await polls for the nativeInit call before
 * the logo check, so the printed results follow the app's real order.
 */
package com.welberex;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import packserver.PackServer;

/**
 * The app's start (README): the pack server stand-in serves made-up packs on this machine, then the
 * app starts from LauncherActivity on a 1280x800 landscape screen and goes through the download, the
 * logos and a few frames to the exit dialog. Each screen and dialog is printed; the engine stand-in
 * prints what it receives. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		File root = Files.createTempDirectory("packs").toFile();
		File folder = new File(root, "packs/1280x800/atc");
		folder.mkdirs();
		for (String name : RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.urls))
		{
			// dataAudio.pack goes two levels up, directly in packs, while the other names go in
			// packs/1280x800/atc. For example, root/packs/dataAudio.pack sits beside
			// root/packs/1280x800/atc/<name>.
			FileOutputStream out = new FileOutputStream(new File(name.equals("dataAudio.pack") ? folder.getParentFile().getParentFile() : folder, name));
			out.write(new byte[300 * 1024]);
			out.close();
		}
		PackServer server = new PackServer(root, 18642);

		Intent intent = Launch.launch("w1280dp-h800dp-land-mdpi");
		System.out.println("screen: LauncherActivity started " + intent.getComponent().getShortClassName() + " with GLExtensionsString=" + intent.getStringExtra("GLExtensionsString"));
		GameActivity activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog: " + shadowOf(prompt).getMessage());
		// Recording starts only here, so the calls checked later begin with the answer to the
		// prompt.
		Engine.listen();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs just one main-looper task, the work the click posted, so the download screen is up
		// before it is checked.
		shadowOf(getMainLooper()).runOneTask();
		System.out.println("screen: download, progress bar " + (activity.findViewById(R.id.progressBar1) != null));
		Engine.await("nativeInit(");
		System.out.println("screen: engine layout, logos played " + (activity.findViewById(R.id.LogoLayoutInMain).getVisibility() == View.GONE));
		GameView view = Launch.view(activity);
		// The first Launch.frame on this view also creates the surface and sizes it to 1280x800.
		// The other two only draw.
		for (int i = 0; i < 3; i++)
		{
			Launch.frame(view);
		}
		System.out.println("screen: game layout shown " + activity.findViewById(R.id.GameLayout).isShown());
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog: " + shadowOf(exit).getMessage());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the exit dialog's click posted, so isFinishing reflects it.
		shadowOf(getMainLooper()).idle();
		System.out.println("screen: finished " + activity.isFinishing());
		server.stop();
	}
}
