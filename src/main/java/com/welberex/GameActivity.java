/*
 * Each getter reads its value from resources or meta-data each time Test asks; nothing is cached
 * here.
 */
package com.welberex;

import com.openfeint.api.OpenFeintSettings;

/**
 * The game screen: answers Test's build settings from res/values/settings.xml and, for the billing
 * type (android, fortumo or none), from the manifest's meta-data BILLING_TYPE.
 */
public class GameActivity extends Test
{
	@Override
	protected String getBillingTypeString()
	{
		return getValueFromAppMetadata("BILLING_TYPE");
	}

	@Override
	protected String getScoreLoopSecret()
	{
		return getString(R.string.score_loop_secret);
	}

	@Override
	protected String GetTapicaUrl()
	{
		String url = getString(R.string.tapica_url);
		// An empty tapica_url resource gives null instead of an empty string.
		return url.length() == 0 ? null : url;
	}

	@Override
	protected OpenFeintSettings getOpenFeintSettings()
	{
		// The four resources go to OpenFeintSettings in this order: name, key, secret, id.
		return new OpenFeintSettings(getString(R.string.openfeint_name), getString(R.string.openfeint_key),
				getString(R.string.openfeint_secret), getString(R.string.openfeint_id));
	}

	@Override
	protected String getFlurryAPIKey()
	{
		return getString(R.string.flurry_api_key);
	}

	@Override
	protected String[] getAarkiProducts()
	{
		// The string array resource is returned as is, in the resource's order.
		return getResources().getStringArray(R.array.aarki_products);
	}
}
