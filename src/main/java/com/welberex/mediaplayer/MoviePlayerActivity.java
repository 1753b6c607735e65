/*
 * Expects the extras packName, offset, size, volume and subtitles. onCreate prepares and starts
 * the player at once, while the surface arrives later through surfaceCreated, which sets it as the
 * display; destroying the surface detaches it. Subtitle updates run on the UI thread's handler
 * from the start of playback until onDestroy removes them. Both completion and a failed open
 * finish the activity.
 */
package com.welberex.mediaplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.azakh.zge.AssetsFileDescriptorData;
import com.welberex.GameApp;
import com.welberex.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays the byte range offset..offset+size of the pack packName full screen, with the subtitles
 * of the extra "subtitles", and finishes when the movie ends. The pack is opened through the
 * game's PackFilesManager, which the audio system holds.
 */
public class MoviePlayerActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener
{
	private MediaPlayer mPlayer = new MediaPlayer();
	private TextView mSubtitle = null;
	private ArrayList<MoviesSubtitleItem> mSubtitles = null;
	private Handler mHandler = new Handler();

	/**
	 * Shows the subtitle whose span holds the movie's position, or none, ten times a second.
	 */
	private Runnable mSubtitleUpdate = new Runnable()
	{
		public void run()
		{
			int time = mPlayer.getCurrentPosition();
			String text = "";
			for (MoviesSubtitleItem item : mSubtitles)
			{
				// When spans overlap, the last item holding the position wins. Ends are exclusive,
				// so an item spanning 1000 to 2000 shows from 1000 ms through 1999 ms.
				if (time >= item.mStart && time < item.mEnd)
					text = item.mText;
			}
			mSubtitle.setText(text);
			// Reposts itself every 100 ms; only removeCallbacks in onDestroy stops the loop.
			mHandler.postDelayed(this, 100);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.movie_player);
		mSubtitle = (TextView) findViewById(R.id.movie_subtitle);
		((SurfaceView) findViewById(R.id.movie_surface)).getHolder().addCallback(this);

		Bundle extras = getIntent().getExtras();
		mSubtitles = getIntent().getParcelableArrayListExtra("subtitles");
		// Relies on the audio system already holding a PackFilesManager. As for sounds, the
		// movie's offset is added to the pack's offset in the file.
		AssetsFileDescriptorData pack = GameApp.getAudioSystem().GetPackFilesManager().GetAssetsFileDescriptorData(extras.getString("packName"));
		float volume = extras.getFloat("volume");
		try
		{
			mPlayer.setDataSource(pack.FD, pack.Offset + extras.getInt("offset"), extras.getInt("size"));
			mPlayer.setVolume(volume, volume);
			mPlayer.setOnCompletionListener(this);
			mPlayer.prepare();
			mPlayer.start();
			// The first update is called directly and then schedules the rest.
			mSubtitleUpdate.run();
		}
		catch (IOException e)
		{
			Log.w("MoviePlayer", "can't play movie: " + e.getMessage());
			// A failed open finishes at once, and the subtitle loop is never started.
			finish();
		}
	}

	public void onCompletion(MediaPlayer player)
	{
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removing the callback before release keeps a pending update from asking a released
		// player for its position.
		mHandler.removeCallbacks(mSubtitleUpdate);
		mPlayer.release();
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		// Playback can begin before the surface exists; the display is attached whenever the
		// surface becomes ready.
		mPlayer.setDisplay(holder);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		mPlayer.setDisplay(null);
	}
}
