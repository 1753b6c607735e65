// Stand-in for Google's downloader library: starts and binds the download service and hands its
// messages to the client.
package com.google.android.vending.expansion.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller
{
	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	public static final int MSG_ONDOWNLOADPROGRESS = 11;
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	public static int startDownloadServiceIfRequired(Context context, Class<?> serviceClass)
	{
		// Only whether the main file exists decides the result here; the library checks its own
		// download records and can also return a license-check-required code.
		if (Helpers.getMainExpansionFile(context).exists())
		{
			return NO_DOWNLOAD_REQUIRED;
		}
		context.startService(new Intent(context, serviceClass));
		return DOWNLOAD_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass)
	{
		return new IStub()
		{
			private boolean mBound = false;

			private final Messenger mMessenger = new Messenger(new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
					{
						client.onDownloadStateChanged(msg.arg1);
					}
					else
					{
						client.onDownloadProgress((DownloadProgressInfo)msg.obj);
					}
				}
			});

			private final ServiceConnection mConnection = new ServiceConnection()
			{
				public void onServiceConnected(ComponentName name, IBinder service)
				{
					client.onServiceConnected(new Messenger(service));
				}

				public void onServiceDisconnected(ComponentName name)
				{
				}
			};

			public void connect(Context c)
			{
				mBound = mBound || c.bindService(new Intent(c, serviceClass), mConnection, Context.BIND_AUTO_CREATE);
			}

			public void disconnect(Context c)
			{
				if (mBound)
				{
					c.unbindService(mConnection);
				}
				mBound = false;
			}

			public Messenger getMessenger()
			{
				return mMessenger;
			}
		};
	}
}
