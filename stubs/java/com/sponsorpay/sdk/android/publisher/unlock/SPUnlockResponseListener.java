// Stand-in for SponsorPay's unlock status listener.
package com.sponsorpay.sdk.android.publisher.unlock;

import com.sponsorpay.sdk.android.publisher.AbstractResponse;

public interface SPUnlockResponseListener
{
	void onSPUnlockRequestError(AbstractResponse response);

	void onSPUnlockItemsStatusResponseReceived(UnlockedItemsResponse response);
}
