/*
 * Instance creates the singleton on its first call and always rebinds it to the given activity, so
 * the latest caller's activity replaces any earlier one.
 */
package com.welberex;

/**
 * The one receiver of native calls for the process; the activity registers itself on create.
 */
public class NativeCallsReciever
{
	private static NativeCallsReciever mInstance = null;
	private Test mActivity = null;

	public static NativeCallsReciever Instance(Test activity)
	{
		if (mInstance == null)
		{
			mInstance = new NativeCallsReciever();
		}
		mInstance.mActivity = activity;
		return mInstance;
	}
}
