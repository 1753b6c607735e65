// Stand-in for Google's zip file library: a stored (uncompressed) entry of a zip handed out as a
// descriptor on the zip file itself, at the entry's data offset and length.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile
{
	private File mFile;
	private ZipFile mZip;

	public ZipResourceFile(File file) throws IOException
	{
		mFile = file;
		mZip = new ZipFile(file);
	}

	/**
	 * Null for a missing or compressed entry. The data offset is found through the central
	 * directory (the zip has no comment) and the entry's local header.
	 */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) throws IOException
	{
		ZipEntry entry = mZip.getEntry(assetPath);
		if (entry == null || entry.getMethod() != ZipEntry.STORED)
		{
			return null;
		}
		RandomAccessFile raf = new RandomAccessFile(mFile, "r");
		// The end record is read at exactly 22 bytes from the end, so an archive with a comment
		// fails here; the library instead searches backward for the record's signature.
		ByteBuffer end = read(raf, raf.length() - 22, 22);
		ByteBuffer cd = read(raf, end.getInt(16) & 0xffffffffL, end.getInt(12));
		int p = 0;
		while (!new String(cd.array(), p + 46, cd.getShort(p + 28) & 0xffff, "UTF-8").equals(assetPath))
		{
			p += 46 + (cd.getShort(p + 28) & 0xffff) + (cd.getShort(p + 30) & 0xffff) + (cd.getShort(p + 32) & 0xffff);
		}
		long header = cd.getInt(p + 42) & 0xffffffffL;
		ByteBuffer local = read(raf, header, 30);
		raf.close();
		long offset = header + 30 + (local.getShort(26) & 0xffff) + (local.getShort(28) & 0xffff);
		return new AssetFileDescriptor(ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY), offset, entry.getSize());
	}

	private static ByteBuffer read(RandomAccessFile raf, long position, int length) throws IOException
	{
		byte[] bytes = new byte[length];
		raf.seek(position);
		raf.readFully(bytes);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}
}
