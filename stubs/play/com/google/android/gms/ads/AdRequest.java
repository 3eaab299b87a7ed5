/*
 * Stand-in for Google Play services' ad request (not served on Maven Central): the builder the
 * app calls. The stand-in serves no ads, so the test devices it names change nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static final class Builder {
		/**
		 * Ignores the id; Play services records it.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
