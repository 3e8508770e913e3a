/*
 * Stand-in for the old ad SDK's banner, which no registry serves. A plain RelativeLayout built
 * from the layout; it has no network, so every request answers that no ad came.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout
{
	private AdListener listener;

	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener)
	{
		listener = adListener;
	}

	public void requestFreshAd()
	{
		if(listener != null)
			listener.onFailedToReceiveAd(this);
	}
}
