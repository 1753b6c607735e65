// Stand-in for Fortumo's payment status lookup: no product was ever paid, so no payment message was sent.
package com.fortumo.android;

import android.content.Context;

public class Fortumo
{
	public static final int MESSAGE_STATUS_NOT_SENT = 0;
	public static final int MESSAGE_STATUS_PENDING = 1;
	public static final int MESSAGE_STATUS_BILLED = 2;
	public static final int MESSAGE_STATUS_FAILED = 3;

	public static int getNonConsumablePaymentStatus(Context context, String productName)
	{
		return MESSAGE_STATUS_NOT_SENT;
	}
}
