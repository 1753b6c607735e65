/*
 * Returns true at the first name ending in .pack; an empty array gives false.
 */
package com.welberex;

/**
 * Tells whether the APK carries the game's pack files as assets.
 */
public class GameResourcesHasher
{
	public static boolean IsRawDataIncludedInProject(String[] assetNames)
	{
		for (String name : assetNames)
		{
			if (name.endsWith(".pack"))
			{
				return true;
			}
		}
		return false;
	}
}
