// Stand-in for Play's expansion file download service: fetches the main expansion file from
// <expansion_files_url>/<file name> into the place the zip file library reads it from.
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.welberex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Concrete here and needs no key or salt; the library's service is abstract and gets the file's
 * address through a license check with Play.
 */
public class DownloaderService extends Service implements Runnable
{
	private Messenger mClient = null;
	private int mFlags = 0;
	private volatile boolean mPause = false;
	private volatile boolean mRunning = false;

	private final Messenger mMessenger = new Messenger(new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
				mFlags = msg.arg1;
				return;
			case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
				mClient = msg.replyTo;
				break;
			default:
				mPause = msg.what == DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD;
			}
			start();
		}
	});

	@Override
	public IBinder onBind(Intent intent)
	{
		return mMessenger.getBinder();
	}

	/**
	 * On a mobile network the download waits for the client's cellular flag.
	 */
	private void start()
	{
		if (mPause || mRunning)
		{
			return;
		}
		ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE &&
			(mFlags & IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR) == 0)
		{
			send(DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION, null);
			return;
		}
		mRunning = true;
		new Thread(this, "DownloaderService").start();
	}

	/**
	 * A pause drops the partial file; the next start fetches it from the beginning.
	 */
	public void run()
	{
		int state = IDownloaderClient.STATE_FAILED;
		File file = Helpers.getMainExpansionFile(this);
		File tmp = new File(file.getPath() + ".tmp");
		try
		{
			send(DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, IDownloaderClient.STATE_DOWNLOADING, null);
			URLConnection connection = new URL(getString(R.string.expansion_files_url) + "/" + file.getName()).openConnection();
			long total = connection.getContentLength();
			InputStream in = connection.getInputStream();
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(tmp);
			byte[] buffer = new byte[65536];
			long done = 0;
			int n;
			while (!mPause && (n = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, n);
				done += n;
				send(DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS, 0, new DownloadProgressInfo(total, done));
			}
			in.close();
			out.close();
			state = mPause ? IDownloaderClient.STATE_PAUSED_BY_REQUEST : (tmp.renameTo(file) ? IDownloaderClient.STATE_COMPLETED : state);
		}
		catch (IOException e)
		{
			Log.w("DownloaderService", "download failed: " + e);
		}
		mRunning = false;
		// The library's service also posts download progress as a notification; this one reports
		// only to the bound client.
		send(DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, null);
	}

	private void send(int what, int arg, Object obj)
	{
		try
		{
			mClient.send(Message.obtain(null, what, arg, 0, obj));
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}
}
