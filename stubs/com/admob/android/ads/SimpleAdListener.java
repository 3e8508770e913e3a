/*
 * Stand-in for the old ad SDK's SimpleAdListener, which no registry serves: an AdListener whose
 * callbacks do nothing.
 */
package com.admob.android.ads;

public class SimpleAdListener implements AdListener
{
	public void onReceiveAd(AdView adView)
	{
	}

	public void onFailedToReceiveAd(AdView adView)
	{
	}

	public void onReceiveRefreshedAd(AdView adView)
	{
	}

	public void onFailedToReceiveRefreshedAd(AdView adView)
	{
	}
}
