/*
 * Stand-in for the old ad SDK's AdManager, which no registry serves. With no network there are
 * no ads, test ads included, so the test devices are not used.
 */
package com.admob.android.ads;

public class AdManager
{
	public static void setTestDevices(String[] devices)
	{
	}
}
