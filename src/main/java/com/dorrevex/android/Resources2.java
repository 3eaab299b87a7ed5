/*
 * An empty final class with only a public no-argument constructor.
 */
package com.dorrevex.android;

public final class Resources2 {
	public Resources2(){}
}
