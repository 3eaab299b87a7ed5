/*
 * Supplies the profile URL and takes decoded text; returning true lets a fetched copy be cached.
 */
package com.dorrevex.android;

public interface ProfileSource {
	boolean onProfileReceived(String profile);
	String getUrl();
}
