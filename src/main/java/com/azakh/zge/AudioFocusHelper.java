/*
 * Wraps the system AudioManager so the game can request and release focus for the music stream.
 * Both calls pass this object as the focus listener, so abandonFocus has to run on the same
 * instance that requested focus.
 */
package com.azakh.zge;

import android.content.Context;
import android.media.AudioManager;

/**
 * Holds the music stream's audio focus while the game is in front.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener
{
	private AudioManager mAudioManager;

	public AudioFocusHelper(Context context)
	{
		mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	}

	public boolean requestFocus()
	{
		// True only when the system grants the request; any other result gives false.
		return mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	public boolean abandonFocus()
	{
		return mAudioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	@Override
	public void onAudioFocusChange(int focusChange)
	{
	}
}
