// Stand-in for Google's downloader library: where the expansion file goes, and the text of each state.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.welberex.R;

import java.io.File;

public class Helpers
{
	/**
	 * <external storage>/Android/obb/<package>/main.<versionCode>.<package>.obb, the place the
	 * zip file library reads it from.
	 */
	public static File getMainExpansionFile(Context c)
	{
		int versionCode = 0;
		try
		{
			versionCode = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		String pkg = c.getPackageName();
		return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main." + versionCode + "." + pkg + ".obb");
	}

	public static int getDownloaderStringResourceIDFromState(int state)
	{
		switch (state)
		{
		case IDownloaderClient.STATE_DOWNLOADING:
			return R.string.state_downloading;
		case IDownloaderClient.STATE_COMPLETED:
			return R.string.state_completed;
		case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
			return R.string.state_paused_by_request;
		case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
			return R.string.state_paused_need_cellular_permission;
		// States not listed get the failed text here; the library has a text of its own for each
		// state and an unknown one for the rest.
		default:
			return R.string.state_failed;
		}
	}
}
