/*
 * Stand-in for the old ad SDK's listener, which no registry serves: the four callbacks.
 */
package com.admob.android.ads;

public interface AdListener
{
	void onReceiveAd(AdView adView);

	void onFailedToReceiveAd(AdView adView);

	void onReceiveRefreshedAd(AdView adView);

	void onFailedToReceiveRefreshedAd(AdView adView);
}
