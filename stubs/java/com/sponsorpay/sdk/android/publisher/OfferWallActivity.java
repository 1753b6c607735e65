// Stand-in for SponsorPay's offer wall: an empty screen; its intent carries appId, userId and the custom params.
package com.sponsorpay.sdk.android.publisher;

import android.app.Activity;

public class OfferWallActivity extends Activity
{
}
