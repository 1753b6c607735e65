// Stand-in for Heyzap's SDK: check-ins are kept in sCheckins instead of being posted.
package com.heyzap.sdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HeyzapLib
{
	public static final List<String> sCheckins = new CopyOnWriteArrayList<String>();

	public static void load(Context context)
	{
	}

	public static void checkin(Context context, String message)
	{
		sCheckins.add(message);
	}
}
