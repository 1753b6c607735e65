/*
 * listen wraps System.out only once, keeping the real stream in mOut, and each later call only
 * clears the record. The wrapper still prints every line. Lines starting with "engine: " are kept
 * without that 8-character prefix, so "engine: nativeUpdate()" is recorded as "nativeUpdate()".
 * The list is copy-on-write because other threads may print while a test iterates over it.
 */
package com.welberex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records the calls that the native engine stand-in prints on System.out ("engine: call(args)").
 */
public final class Engine
{
	private static final List<String> mCalls = new CopyOnWriteArrayList<String>();
	private static PrintStream mOut = null;

	public static void listen()
	{
		if (mOut == null)
		{
			mOut = System.out;
			System.setOut(new PrintStream(mOut, true)
			{
				@Override
				public void println(String line)
				{
					if (line != null && line.startsWith("engine: "))
					{
						mCalls.add(line.substring(8));
					}
					super.println(line);
				}
			});
		}
		mCalls.clear();
	}

	public static List<String> calls()
	{
		return mCalls;
	}

	public static boolean called(String start)
	{
		for (String call : mCalls)
		{
			if (call.startsWith(start))
			{
				return true;
			}
		}
		return false;
	}

	/** Idles the main looper until a call starting with start arrives; returns the first such call. */
	public static String await(String start)
	{
		// Makes up to 1000 rounds of idling and a 10 ms sleep, at least ten seconds in all, before
		// failing. An interrupt fails at once.
		for (int i = 0; i < 1000; i++)
		{
			for (String call : mCalls)
			{
				if (call.startsWith(start))
				{
					return call;
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
		fail("the engine never got " + start + " but " + mCalls);
		return null;
	}
}
