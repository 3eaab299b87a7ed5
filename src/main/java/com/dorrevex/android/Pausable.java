/*
 * Hook that BaseActivity.onPause calls on a content view implementing it.
 */
package com.dorrevex.android;

public interface Pausable {
	void pause();
}
