/*
 * One shared object serves as the dialog's click and cancel listener and as the default crash
 * handler, forwarding each event to RateMe's static methods.
 */
package com.dorrevex.android;

import android.content.DialogInterface;

class RateMeListener
	implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, Thread.UncaughtExceptionHandler
{
	@Override
	public void onCancel(DialogInterface dialog) {
		RateMe.resetCounters();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		RateMe.onDialogButton(dialog, which);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		RateMe.onCrash(thread, ex);
	}
}
