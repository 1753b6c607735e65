// Stand-in for Aarki's user balance service: balances kept in memory, answered at once.
package com.aarki;

import java.util.HashMap;
import java.util.Map;

public class AarkiUserBalance
{
	public enum Status
	{
		OK, ERROR
	}

	public interface Listener
	{
		void onFinished(Status status, Integer balance);
	}

	private static final Map<String, Integer> sBalances = new HashMap<String, Integer>();

	public static synchronized void check(String placementId, Listener listener)
	{
		listener.onFinished(Status.OK, balance(placementId));
	}

	public static synchronized void add(String placementId, int amount, Listener listener)
	{
		sBalances.put(placementId, balance(placementId) + amount);
		if (listener != null)
		{
			listener.onFinished(Status.OK, balance(placementId));
		}
	}

	private static int balance(String placementId)
	{
		Integer balance = sBalances.get(placementId);
		return balance == null ? 0 : balance;
	}
}
