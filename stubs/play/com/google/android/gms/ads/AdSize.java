/*
 * Stand-in for Google Play services' ad size (not served on Maven Central): the banner size the
 * app asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {
	/**
	 * Carries no dimensions, unlike Play services' BANNER, which is 320 by 50 dp.
	 */
	public static final AdSize BANNER = new AdSize();
}
