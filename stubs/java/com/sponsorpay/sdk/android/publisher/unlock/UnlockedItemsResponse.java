// Stand-in for SponsorPay's unlock status response: its body holds "itemId true|false" pairs.
package com.sponsorpay.sdk.android.publisher.unlock;

import com.sponsorpay.sdk.android.publisher.AbstractResponse;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

public class UnlockedItemsResponse extends AbstractResponse
{
	public static class Item
	{
		private final String mId;
		private final boolean mUnlocked;

		Item(String id, boolean unlocked)
		{
			mId = id;
			mUnlocked = unlocked;
		}

		public String getId()
		{
			return mId;
		}

		public boolean isUnlocked()
		{
			return mUnlocked;
		}
	}

	public Map<String, Item> getItems()
	{
		Map<String, Item> items = new LinkedHashMap<String, Item>();
		Scanner body = new Scanner(mBody);
		while (body.hasNext())
		{
			String id = body.next();
			items.put(id, new Item(id, body.nextBoolean()));
		}
		return items;
	}
}
