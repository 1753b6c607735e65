/*
 * Both objects are created in onCreate, before any activity starts, and stay for the life of the
 * process. The static getters return null only before then.
 */
package com.welberex;

import android.app.Application;

import com.azakh.zge.AudioSystem;

/**
 * The application: holds the audio system and the OpenFeint wrapper for the whole process.
 */
public class GameApp extends Application
{
	private static AudioSystem mAudioSystem = null;
	private static OpenFeintAPI mOpenFeintAPI = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		mAudioSystem = new AudioSystem(this);
		mOpenFeintAPI = new OpenFeintAPI(this);
	}

	public static AudioSystem getAudioSystem()
	{
		return mAudioSystem;
	}

	public static OpenFeintAPI getOpenFeintAPI()
	{
		return mOpenFeintAPI;
	}
}
