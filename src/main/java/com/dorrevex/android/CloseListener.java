/*
 * Callback that dismisses the given view; SettingsScreen calls it on Done and on an unhandled back
 * key.
 */
package com.dorrevex.android;

import android.view.View;

public
interface CloseListener {

void close(View view);

}
