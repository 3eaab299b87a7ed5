/*
 * Stand-in for Google Play services' security provider installer (not served on Maven Central,
 * and it needs the Play services app on a device): it reports failure, as a device without Play
 * services does.
 */
package com.google.android.gms.security;

import android.content.Context;
import android.content.Intent;

public class ProviderInstaller {

	/** The error a device without Play services gives. */
	static final int SERVICE_MISSING = 1;

	public interface ProviderInstallListener {
		void onProviderInstalled();

		void onProviderInstallFailed(int errorCode, Intent recoveryIntent);
	}

	public static void installIfNeededAsync(Context context, ProviderInstallListener listener) {
		// Always fails at once, with no recovery intent; Play services answers later.
		listener.onProviderInstallFailed(SERVICE_MISSING, null);
	}
}
