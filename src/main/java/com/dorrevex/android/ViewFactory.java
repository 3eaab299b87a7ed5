/*
 * Creates HeaderRow views from a Context and declares a release method.
 */
package com.dorrevex.android;

import android.content.Context;

public interface ViewFactory {
	public HeaderRow createView(Context context);
	public void release();
}
