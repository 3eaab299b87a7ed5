/*
 * Hook that BaseActivity.onDestroy calls on a content view implementing it.
 */
package com.dorrevex.android;

public interface Destroyable {
	void destroy();
}
