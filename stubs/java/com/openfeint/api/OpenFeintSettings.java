// Stand-in for the OpenFeint SDK's settings: the game's name, key, secret and id.
package com.openfeint.api;

public class OpenFeintSettings
{
	public final String mName;
	public final String mKey;
	public final String mSecret;
	public final String mId;

	public OpenFeintSettings(String name, String key, String secret, String id)
	{
		mName = name;
		mKey = key;
		mSecret = secret;
		mId = id;
	}
}
