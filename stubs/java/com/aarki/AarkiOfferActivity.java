// Stand-in for Aarki's offer wall: an empty screen started for a placement.
package com.aarki;

import android.app.Activity;
import android.content.Intent;

public class AarkiOfferActivity extends Activity
{
	public static void launch(Activity activity, String placementId)
	{
		activity.startActivity(new Intent(activity, AarkiOfferActivity.class).putExtra("placementId", placementId));
	}
}
