// Stand-in for Google's zip file library: opens this package's expansion zip.
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport
{
	/**
	 * Opens <external storage>/Android/obb/<package>/main.<mainVersion>.<package>.obb; patch files
	 * are not read. A missing file throws IOException.
	 */
	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException
	{
		String pkg = ctx.getPackageName();
		// The library also reads the patch file, and returns null when no expansion file exists.
		return new ZipResourceFile(new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main." + mainVersion + "." + pkg + ".obb"));
	}
}
