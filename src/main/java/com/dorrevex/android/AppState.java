/*
 * Base class of saved app state; it carries only the changed flag.
 */
package com.dorrevex.android;

import java.io.Serializable;

/**
 * Serializable base of an app's saved state. BaseActivity writes the state on pause only while
 * changed is set, and clears it after a successful write.
 */
public class AppState implements Serializable {
	/**
	 * A fixed serialVersionUID lets saved states still load after the class is rebuilt, as long as
	 * its fields stay compatible.
	 */
	static final long serialVersionUID = 1L;

	public boolean changed;
}
