// Stand-in for SponsorPay's unlock offer wall: the offer wall for one item (extras unlockItemId, unlockItemName).
package com.sponsorpay.sdk.android.publisher;

public class UnlockOfferWallActivity extends OfferWallActivity
{
}
