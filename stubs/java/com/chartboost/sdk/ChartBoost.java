// Stand-in for ChartBoost's SDK: install() records "app id signature" in sInstalls.
package com.chartboost.sdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChartBoost
{
	public static final List<String> sInstalls = new CopyOnWriteArrayList<String>();
	private static ChartBoost sShared;
	private String mAppId;
	private String mAppSignature;

	public static ChartBoost getSharedChartBoost(Context context)
	{
		if (sShared == null)
		{
			sShared = new ChartBoost();
		}
		return sShared;
	}

	public void setAppId(String appId)
	{
		mAppId = appId;
	}

	public void setAppSignature(String appSignature)
	{
		mAppSignature = appSignature;
	}

	public void install()
	{
		sInstalls.add(mAppId + " " + mAppSignature);
	}
}
