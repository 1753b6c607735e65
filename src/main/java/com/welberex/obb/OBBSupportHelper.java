/*
 * Starting takes two steps. startDownloadIfRequired creates and binds the client stub only when a
 * download is needed. Later, onServiceConnected gets the service's Messenger and builds the proxy
 * that pause, resume and flags go through. Until that happens mRemoteService is null, so setPause
 * only records mPause. When no download was needed the stub stays null, and onResume and onStop
 * then do nothing. The byte total is only stored here for callers to read back.
 */
package com.welberex.obb;

import android.os.Messenger;
import android.widget.Button;

import com.welberex.R;
import com.welberex.Test;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderService;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

/**
 * Runs the expansion file download for Test: starts and binds the download service, whose messages
 * reach Test as its IDownloaderClient, and passes pause, resume and cellular permission on to it.
 */
public class OBBSupportHelper
{
	private Test mActivity = null;
	private IStub mDownloaderClientStub = null;
	private IDownloaderService mRemoteService = null;
	private boolean mPause = false;
	private boolean mCellularGranted = false;
	private long mOverallBytes = 0;

	public OBBSupportHelper(Test activity)
	{
		mActivity = activity;
	}

	public void onServiceConnected(Messenger m)
	{
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		// Hands the service the stub's messenger so that its messages reach the client. The stub
		// must already exist, which means startDownloadIfRequired must have found a download
		// needed.
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	public void startDownloadIfRequired()
	{
		// Any result other than NO_DOWNLOAD_REQUIRED means the service was started, so a stub is
		// made and bound to receive its messages.
		if (DownloaderClientMarshaller.startDownloadServiceIfRequired(mActivity, DownloaderService.class) != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
		{
			mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(mActivity, DownloaderService.class);
			mDownloaderClientStub.connect(mActivity);
		}
	}

	public boolean expansionFilesDelivered()
	{
		return Helpers.getMainExpansionFile(mActivity).exists();
	}

	public boolean cellularPermissionGranted()
	{
		return mCellularGranted;
	}

	/**
	 * Before the service has connected only the flag changes.
	 */
	public void setPause(boolean pause)
	{
		mPause = pause;
		if (mRemoteService != null)
		{
			if (pause)
			{
				mRemoteService.requestPauseDownload();
			}
			else
			{
				mRemoteService.requestContinueDownload();
			}
		}
	}

	public void grantCellularDownloading()
	{
		mCellularGranted = true;
		// Lets the service use mobile data, then resumes. setPause(false) also clears mPause, so a
		// later pauseTouched pauses again.
		mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
		setPause(false);
	}

	public void setOverallBytes(long bytes)
	{
		mOverallBytes = bytes;
	}

	public boolean isPauseActive()
	{
		return mPause;
	}

	public long getExpansionFilesSize()
	{
		return mOverallBytes;
	}

	/**
	 * Binds again after onStop, until the file is delivered.
	 */
	public void onResume()
	{
		// Once the main expansion file exists, onResume no longer binds again.
		if (mDownloaderClientStub != null && !expansionFilesDelivered())
		{
			mDownloaderClientStub.connect(mActivity);
		}
	}

	public void onStop()
	{
		if (mDownloaderClientStub != null)
		{
			mDownloaderClientStub.disconnect(mActivity);
		}
	}

	public void pauseTouched(Button pauseButton)
	{
		setPause(!mPause);
		// The label names the action the next tap takes: downloading_resume while paused,
		// downloading_pause while running.
		pauseButton.setText(mPause ? R.string.downloading_resume : R.string.downloading_pause);
	}
}
