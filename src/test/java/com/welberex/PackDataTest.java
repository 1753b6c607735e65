/*
 * Tests how the game finds, downloads and opens its data packs. The pack helper writes random
 * files into a temporary folder, and serve starts a PackServer on that folder, so the folder
 * layout gives the paths the app fetches. Each test starts the app, drives its dialogs, the
 * download screen or the expansion downloader through the shadow main looper, then compares the
 * delivered files byte for byte. The teardown stops the server only when a test created one.
 */
package com.welberex;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.azakh.zge.AssetsFileDescriptorData;
import com.google.android.vending.expansion.downloader.DownloaderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import packserver.PackServer;

@RunWith(RobolectricTestRunner.class)
public class PackDataTest
{
	@Rule
	public TemporaryFolder mRoot = new TemporaryFolder();
	private PackServer mServer = null;

	@Before
	public void listen()
	{
		Engine.listen();
	}

	@After
	public void stop()
	{
		if (mServer != null)
		{
			mServer.stop();
		}
	}

	/** A file of size random bytes under the server's folder. */
	private byte[] pack(String path, int size) throws IOException
	{
		byte[] bytes = new byte[size];
		// Seeding Random with the size makes the content reproducible: the same size always yields
		// the same bytes, so two packs of equal size are identical.
		new Random(size).nextBytes(bytes);
		File file = new File(mRoot.getRoot(), path);
		// Creates the nested folders such as packs/1280x800/atc before the file is written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return bytes;
	}

	private void serve() throws IOException
	{
		mServer = new PackServer(mRoot.getRoot(), 18642);
	}

	private static byte[] read(AssetsFileDescriptorData data) throws IOException
	{
		// Reads Length bytes starting at Offset with a positional channel read. This also works
		// for a pack stored inside a larger file, such as the expansion zip.
		ByteBuffer bytes = ByteBuffer.allocate((int)data.Length);
		new FileInputStream(data.FD).getChannel().read(bytes, data.Offset);
		return bytes.array();
	}

	private static String message(AlertDialog dialog)
	{
		return shadowOf(dialog).getMessage().toString();
	}

	/** Clicks a dialog button; the dialog hands the click on through the main looper. */
	private static void click(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void missingPacksArePromptedDownloadedAndLoaded() throws Exception
	{
		// 2 << 20 is 2 MiB, 5 << 20 is 5 MiB and 1 << 20 is 1 MiB. The later checks show that only
		// the plain localization pack is fetched; the 5 MiB German one stays on the server.
		byte[] data = pack("packs/1280x800/atc/data.pack", 2 << 20);
		pack("packs/1280x800/atc/dataWallpapers.pack", 10);
		pack("packs/1280x800/atc/localization.pack", 10);
		pack("packs/1280x800/atc/localization.de.pack", 5 << 20);
		byte[] audio = pack("packs/dataAudio.pack", 1 << 20);
		serve();
		GameActivity activity = Launch.start();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.NeedToDownloadMsg).replace("#", "3"), message(prompt));

		prompt.getButton(BUTTON_POSITIVE).performClick();
		// Runs main-looper tasks one at a time until the download layout with progressTxt has been
		// inflated.
		while (activity.findViewById(R.id.progressTxt) == null)
		{
			shadowOf(getMainLooper()).runOneTask();
		}
		TextView text = activity.findViewById(R.id.progressTxt);
		ProgressBar bar = activity.findViewById(R.id.progressBar1);
		// After init, the progress text still names dataAudio at its full byte count, so dataAudio
		// is the last pack fetched and this bar counts bytes.
		Engine.await("nativeInit(");
		assertEquals("Downloading dataAudio.pack", text.getText().toString());
		assertEquals(audio.length, bar.getMax());
		assertEquals(audio.length, bar.getProgress());
		File folder = Launch.dataFolder();
		assertArrayEquals(data, Files.readAllBytes(new File(folder, "data.pack").toPath()));
		assertArrayEquals(audio, Files.readAllBytes(new File(folder, "dataAudio.pack").toPath()));
		assertTrue(new File(folder, "localization.pack").exists());
		assertFalse(new File(folder, "localization.de.pack").exists());
		assertNotNull(activity.findViewById(R.id.GameLayout));
	}

	@Test
	public void serverDownQuitsAndCancellingFinishes() throws Exception
	{
		GameActivity activity = Launch.start();
		// No server is listening, so the connection fails. Pressing OK in the failure dialog
		// finishes the activity.
		shadowOf(getMainLooper()).idle();
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.ConnectionFailed), message(failed));
		click(failed, BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());

		pack("packs/dataAudio.pack", 10);
		serve();
		activity = Launch.start();
		// Cancelling the download prompt also finishes the activity, and the engine is never
		// initialised.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertFalse(Engine.called("nativeInit("));
	}

	@Test
	public void expansionFileComesThroughTheDownloadService() throws Exception
	{
		byte[] obb = pack("obb/main.1.com.welberex.obb", 3 << 20);
		serve();
		Launch.features("autorotate,obb");
		// The service is created directly and registered for bindService, so the activity's bind
		// reaches this very instance.
		DownloaderService service = Robolectric.setupService(DownloaderService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(service, DownloaderService.class), service.onBind(null));
		GameActivity activity = Launch.start();
		shadowOf(getMainLooper()).idle();
		Button pause = activity.findViewById(R.id.downloading_pause_button);
		TextView text = activity.findViewById(R.id.progressTxt);
		ProgressBar bar = activity.findViewById(R.id.progressBar1);
		assertEquals(View.VISIBLE, pause.getVisibility());
		// Robolectric's network is mobile: the service waits for the cellular permission (state 8)
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.downloading_ask_cellular_permission_dialog), message(ask));
		assertEquals(activity.getString(R.string.downloading_resume), pause.getText().toString());
		// Declining mobile data keeps the download paused, and the button still offers resume.
		click(ask, BUTTON_NEGATIVE);
		assertEquals(activity.getString(R.string.downloading_resume), pause.getText().toString());

		// Pressing resume asks again in a new dialog. Accepting lets the download run, and the
		// button switches to pause.
		pause.performClick();
		shadowOf(getMainLooper()).idle();
		assertNotSame(ask, ShadowAlertDialog.getLatestAlertDialog());
		click(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.downloading_pause), pause.getText().toString());
		Engine.await("nativeInit(");
		// 3 << 20 bytes show as 3Mb/3Mb (100%), and this bar reaches 100, so here the bar counts
		// percent, not bytes.
		assertEquals("Downloading 3Mb/3Mb (100%)", text.getText().toString());
		assertEquals(100, bar.getProgress());
		File delivered = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.welberex/main.1.com.welberex.obb");
		assertArrayEquals(obb, Files.readAllBytes(delivered.toPath()));
	}

	@Test
	public void deliveredExpansionZipLoadsAtOnceAndGivesPacks() throws Exception
	{
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.welberex/main.1.com.welberex.obb");
		obb.getParentFile().mkdirs();
		// A 1000-byte readme entry comes first, which puts data.pack at a nonzero offset. Reading
		// through Offset therefore proves the descriptor points inside the zip.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
		zip.putNextEntry(new ZipEntry("readme.txt"));
		zip.write(new byte[1000]);
		byte[] data = "data pack bytes".getBytes();
		Launch.store(zip, "data.pack", data);
		zip.close();
		// With the obb feature and the file already present, startup reaches nativeInit without
		// any download.
		Launch.features("autorotate,obb");
		GameActivity activity = Launch.start();
		Engine.await("nativeInit(");
		GameView view = Launch.view(activity);
		assertArrayEquals(data, read(view.GetAssetsFileDescriptorData("data")));
		// The zip has no localization entry, so its lookup gives null.
		assertNull(view.GetAssetsFileDescriptorData("localization"));
	}

	@Test
	public void dataFolderPacksPreferTheDeviceLanguage() throws Exception
	{
		Launch.packs();
		// The qualifier string starts the app with a German locale on a 1280x800 landscape screen.
		// The asserts show each pack's content is its own file name.
		GameActivity activity = Launch.start("de-w1280dp-h800dp-land-mdpi");
		Engine.await("nativeInit(");
		GameView view = Launch.view(activity);
		// Under a de locale, localization.de.pack wins over the plain localization pack.
		assertEquals("localization.de.pack", new String(read(view.GetAssetsFileDescriptorData("localization"))));
		assertEquals("data.pack", new String(read(view.GetAssetsFileDescriptorData("data"))));
		assertNull(view.GetAssetsFileDescriptorData("missing"));

		// a build that lists no pack urls gets none
		ReflectionHelpers.setStaticField(ResValuesManager.class, "mUrls", null);
		// Clearing the static url cache forces getUrls to look up again, here for a context that
		// reports a different package name.
		assertNull(ResValuesManager.getUrls(new ContextWrapper(activity)
		{
			@Override
			public String getPackageName()
			{
				return "com.welberex.nourls";
			}
		}, activity.GetPackFilesManager()));
	}
}
