/*
 * Tests bring up a fresh GameActivity through launch or start. start keeps the controller in a
 * static field so a test can pause or destroy the activity later. packs writes every file of
 * R.array.urls into dataFolder, so game() goes straight to waiting for nativeInit. frame feeds the
 * renderer by hand and remembers the last view in mSurfaceView, so only a new view gets surface
 * creation and a 1280x800 resize.
 */
package com.welberex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * Starts the app as a device would: LauncherActivity on a 1280x800 landscape screen reads the GL
 * extensions and hands them to GameActivity.
 */
public final class Launch
{
	/**
	 * Holds both the ETC1 and ATC extension names. GameScreenTest expects the atc texture name
	 * from it.
	 */
	public static final String GL_EXTENSIONS = "GL_OES_compressed_ETC1_RGB8_texture GL_AMD_compressed_ATC_texture";
	public static ActivityController<GameActivity> controller = null;
	private static GameView mSurfaceView = null;

	/** Build features for the next start, as the manifest's SUPPORTED_FEATURES would list them. */
	public static void features(String features)
	{
		meta("SUPPORTED_FEATURES", features);
	}

	/** A build setting of the manifest's meta-data for the next start. */
	public static void meta(String name, String value)
	{
		Application app = RuntimeEnvironment.getApplication();
		// Edits the installed package's meta-data in place, so the value applies to activities
		// started after this call.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString(name, value);
	}

	public static File dataFolder()
	{
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// For example, <external storage>/android/data/com.welberex/1.0/<app_name>/data/1280x800.
		return new File(Environment.getExternalStorageDirectory(), "android/data/com.welberex/1.0/" + res.getString(R.string.app_name) + "/data/1280x800");
	}

	/** Writes every listed pack file, its name as its bytes, into the data folder. */
	public static void packs() throws IOException
	{
		dataFolder().mkdirs();
		for (String name : RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.urls))
		{
			FileOutputStream out = new FileOutputStream(new File(dataFolder(), name));
			// Each file holds its own name as its bytes; for example, dataAudio.pack holds the 14
			// bytes "dataAudio.pack".
			out.write(name.getBytes());
			out.close();
		}
	}

	/** Adds an entry stored uncompressed, as packs and expansion files hold them. */
	public static void store(ZipOutputStream zip, String name, byte[] bytes) throws IOException
	{
		// ZipOutputStream rejects a STORED entry unless its size and CRC are set before
		// putNextEntry. Closing the entry is left to the caller.
		CRC32 crc = new CRC32();
		crc.update(bytes);
		ZipEntry entry = new ZipEntry(name);
		entry.setMethod(ZipEntry.STORED);
		entry.setSize(bytes.length);
		entry.setCrc(crc.getValue());
		zip.putNextEntry(entry);
		zip.write(bytes);
	}

	public static GameActivity start()
	{
		return start("w1280dp-h800dp-land-mdpi");
	}

	public static GameActivity start(String qualifiers)
	{
		controller = Robolectric.buildActivity(GameActivity.class, launch(qualifiers)).setup();
		return controller.get();
	}

	/** Runs LauncherActivity on the given screen; returns the intent it starts GameActivity with. */
	public static Intent launch(String qualifiers)
	{
		RuntimeEnvironment.setQualifiers(qualifiers);
		// Sets the static mUrls to null before each launch so nothing from an earlier launch
		// carries over into this one.
		ReflectionHelpers.setStaticField(ResValuesManager.class, "mUrls", null);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		GLSurfaceView surface = (GLSurfaceView)((ViewGroup)launcher.findViewById(android.R.id.content)).getChildAt(0);
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(surface, "mRenderer");
		// A proxy GL10 answers glGetString with GL_EXTENSIONS and any other call with null.
		// Calling onSurfaceCreated directly gives the launcher those extensions.
		renderer.onSurfaceCreated((GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> method.getName().equals("glGetString") ? GL_EXTENSIONS : null), null);
		// Idling runs the launcher's posted work. The next line takes the intent it started
		// GameActivity with, without running GameActivity.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(launcher).getNextStartedActivity();
	}

	public static GameActivity game() throws IOException
	{
		packs();
		GameActivity activity = start();
		// Returns only after nativeInit has been printed, so tests begin from a launched engine.
		Engine.await("nativeInit(");
		return activity;
	}

	public static GameView view(Test activity)
	{
		// Reads the private mGameView field directly.
		return ReflectionHelpers.getField(activity, "mGameView");
	}

	/** One frame through the view's renderer; the first frame of a view creates and sizes the surface. */
	public static void frame(GameView view)
	{
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
		// Views are compared by identity. A new activity's view is created and resized once, and
		// later frames on the same view only draw.
		if (mSurfaceView != view)
		{
			mSurfaceView = view;
			renderer.onSurfaceCreated(null, null);
			renderer.onSurfaceChanged(null, 1280, 800);
		}
		renderer.onDrawFrame(null);
	}
}
