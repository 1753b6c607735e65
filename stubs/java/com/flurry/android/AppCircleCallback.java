// Stand-in for Flurry's AppCircle callback: told what the catalog does ("opened").
package com.flurry.android;

public interface AppCircleCallback
{
	void onCatalogEvent(String event);
}
