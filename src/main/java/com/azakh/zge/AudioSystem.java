/*
 * Each sound gets its own MediaPlayer, which reads from the pack's shared file descriptor. The
 * map, keyed by the sound's offset, ties later volume, loop and query calls to that player.
 * SetPackFilesManager must run before the first play, because every play asks the manager for the
 * pack. All map access, including the completion callback's, is synchronized on this object.
 */
package com.azakh.zge;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.welberex.PackFilesManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays sounds that are byte ranges of the audio pack (dataAudio.pack), one MediaPlayer per sound
 * keyed by the sound's offset in the pack, so several sounds play side by side.
 */
public class AudioSystem
{
	/**
	 * Maps a sound's offset in the pack to its live player. A player is in the map only between a
	 * successful start and its stop, completion or shutdown.
	 */
	private Map<Integer, MediaPlayer> mPlayers = new HashMap<Integer, MediaPlayer>();
	private PackFilesManager mPackFilesManager = null;

	/**
	 * Sounds are read from the pack's descriptor, so the context is not kept.
	 */
	public AudioSystem(Context context)
	{
	}

	/**
	 * A new game activity starts silent: sounds left by an earlier one are released.
	 */
	public void init()
	{
		shutdown();
	}

	public synchronized void shutdown()
	{
		for (MediaPlayer player : mPlayers.values())
		{
			player.release();
		}
		mPlayers.clear();
	}

	public void SetPackFilesManager(PackFilesManager packFilesManager)
	{
		mPackFilesManager = packFilesManager;
	}

	public PackFilesManager GetPackFilesManager()
	{
		return mPackFilesManager;
	}

	/**
	 * Play types: 0 plays the sound once, 1 plays it looped, any other type stops it. Every type
	 * first stops the sound at that offset, so a play starts it again from its beginning.
	 */
	public synchronized void postPlayEventNew(int type, int offset, int size)
	{
		// The remove comes before the type check, so every call stops the sound first. Playing the
		// same offset twice restarts it rather than layering two players.
		MediaPlayer old = mPlayers.remove(offset);
		if (old != null)
		{
			old.release();
		}
		if (type != 0 && type != 1)
		{
			return;
		}
		AssetsFileDescriptorData pack = mPackFilesManager.GetAssetsFileDescriptorData("dataAudio");
		MediaPlayer player = new MediaPlayer();
		try
		{
			// The slice begins at the pack's offset in the file plus the sound's offset. With
			// Offset 1000, offset 200 and size 50, file bytes 1200 to 1249 are played.
			player.setDataSource(pack.FD, pack.Offset + offset, size);
			player.setLooping(type == 1);
			player.setOnCompletionListener(mOnCompletion);
			player.prepare();
			player.start();
			// The player is stored only after start returns. On IOException the half-made player
			// is released and the offset stays empty.
			mPlayers.put(offset, player);
		}
		catch (IOException e)
		{
			Log.w("AudioSystem", "can't play sound at " + offset + ": " + e.getMessage());
			player.release();
		}
	}

	public synchronized void postSetVolumeEvent(int offset, double volume)
	{
		MediaPlayer player = mPlayers.get(offset);
		if (player != null)
		{
			// The one volume goes to both channels. An offset with no live player is ignored.
			player.setVolume((float) volume, (float) volume);
		}
	}

	public synchronized boolean IsSoundPlaying(int offset)
	{
		MediaPlayer player = mPlayers.get(offset);
		return player != null && player.isPlaying();
	}

	public synchronized void SetSoundLoop(int offset, boolean loop)
	{
		MediaPlayer player = mPlayers.get(offset);
		if (player != null)
		{
			player.setLooping(loop);
		}
	}

	/**
	 * A sound played once is released when it ends.
	 */
	private MediaPlayer.OnCompletionListener mOnCompletion = new MediaPlayer.OnCompletionListener()
	{
		public void onCompletion(MediaPlayer player)
		{
			synchronized (AudioSystem.this)
			{
				// Removes the entry whose value is this player, whatever its offset. The release
				// then happens outside the lock.
				mPlayers.values().remove(player);
			}
			player.release();
		}
	};
}
