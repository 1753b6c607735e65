/*
 * The constructor opens the pack once, and the ZipFile stays open until Close. ExtructResource
 * looks up an entry by resource id and copies it to a file in 8 KB chunks. Failures to open, find,
 * copy or close are only logged. A caller can tell something went wrong only because the output
 * file is missing or short.
 */
package com.welberex.pack;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A pack is a zip of stored (uncompressed) entries named by resource id: each entry's bytes lie
 * whole at one place in the file, so they read as fd+offset+length as well as through this class.
 */
public class ResFileReader
{
	private ZipFile mZipFile = null;

	public ResFileReader(File pack)
	{
		try
		{
			mZipFile = new ZipFile(pack);
		}
		catch (IOException e)
		{
			Log.w("ResFileReader", "can't open pack " + pack + ": " + e.getMessage());
		}
	}

	/**
	 * Writes the resource resId to out; a resource the pack lacks writes nothing.
	 */
	public void ExtructResource(String resId, File out)
	{
		ZipEntry entry = mZipFile.getEntry(resId);
		if (entry == null)
		{
			Log.w("ResFileReader", "no resource " + resId + " in pack " + mZipFile.getName());
			return;
		}
		try
		{
			InputStream in = mZipFile.getInputStream(entry);
			// The output file is created or truncated before any byte is copied, so a copy that
			// fails partway leaves a partial file.
			OutputStream os = new FileOutputStream(out);
			byte[] buffer = new byte[8192];
			int count;
			// read returns -1 at the end of the entry, which ends the loop.
			while ((count = in.read(buffer)) > 0)
			{
				os.write(buffer, 0, count);
			}
			os.close();
			in.close();
		}
		catch (IOException e)
		{
			Log.w("ResFileReader", "can't extract " + resId + ": " + e.getMessage());
		}
	}

	public void Close()
	{
		try
		{
			mZipFile.close();
		}
		catch (IOException e)
		{
			Log.w("ResFileReader", "can't close pack: " + e.getMessage());
		}
	}
}
