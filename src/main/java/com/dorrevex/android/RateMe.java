/*
 * Shows a rate-the-app dialog at most once per process, after enough launches and days since first
 * launch, with both tracked in SharedPreferences. init counts a launch, installs a crash handler
 * that records the crash and chains to the previous handler, and then decides whether to show. The
 * dialog's buttons open the store, suppress the prompt for good, or reset the counters so the wait
 * starts over.
 */
package com.dorrevex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.widget.Toast;

public class RateMe {
	public static int launchThreshold = 5;
	public static int daysThreshold = 5;
	public static boolean enabled = true;

	public static String titleText;
	public static String messageText;
	public static String positiveText;
	public static String neutralText;
	public static String negativeText;

	private static SharedPreferences prefs;
	private static Activity activity;

	private static boolean dialogShown;

	private static Thread.UncaughtExceptionHandler previousHandler;
	private static final RateMeListener listener = new RateMeListener();

	public RateMe(){}

	public static void init(Activity context, boolean force) {
		activity = context;
		prefs = activity.getSharedPreferences("rateme_prefs", Context.MODE_PRIVATE);
		// A second init in the same process refreshes prefs and activity but counts no launch and
		// shows nothing.
		if (dialogShown) return;

		final SharedPreferences.Editor editor = prefs.edit();
		final int launchCount = prefs.getInt("launch_count", 0) + 1;
		editor.putInt("launch_count", launchCount);

		final long now = System.currentTimeMillis();
		long dateFirstLaunched = prefs.getLong("first_launch_date", 0L);
		// Zero means no date was stored yet, so this launch becomes the first.
		if (dateFirstLaunched == 0L) {
			editor.putLong("first_launch_date", now);
			dateFirstLaunched = now;
		}
		editor.commit();

		final boolean dontShowAgain = prefs.getBoolean("dont_show_again", false);
		final boolean appHadCrashed = prefs.getBoolean("app_had_crashed", false);

		AppContext.log(": : : : : Init RateMe");
		AppContext.log("Don't show again: ", dontShowAgain);
		AppContext.log("App had crashed: ", appHadCrashed);
		AppContext.log("First launch date: ", AppContext.formatDate(dateFirstLaunched));
		AppContext.log("Launch count: ", launchCount);

		if (enabled) {
			final Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
			// keep the handler to chain to, never our own listener
			if (currentHandler != listener) {
				previousHandler = currentHandler;
				Thread.setDefaultUncaughtExceptionHandler(listener);
			}
		}

		// With the defaults of 5 and 5, the fifth launch on day three still returns, because five
		// days have not passed. force skips every check, including a recorded crash or
		// dont-show-again, and a crash blocks only while enabled.
		if (!force
			&& (dontShowAgain || (appHadCrashed && enabled)
			 || launchCount < launchThreshold
			 || now < dateFirstLaunched + daysThreshold * DateUtils.DAY_IN_MILLIS)
		) return;

		// Texts the app left null fall back to string resources.
		if (titleText == null) titleText = activity.getString(Strings.rate_me);
		if (messageText == null) messageText = activity.getString(Strings.rate_me_please);
		if (positiveText == null) positiveText = activity.getString(Strings.rate_me_now);
		if (neutralText == null) neutralText = activity.getString(Strings.rate_me_later);
		if (negativeText == null) negativeText = activity.getString(Strings.rate_me_not);

		new AlertDialog.Builder(activity)
			.setTitle(titleText)
			.setMessage(messageText)
			.setPositiveButton(positiveText, listener)
			.setNeutralButton(neutralText, listener)
			.setNegativeButton(negativeText, listener)
			.setOnCancelListener(listener)
			.create().show();
		dialogShown = true;
	}

	public static void openAppStore() {
		if (AppContext.launchAppStore()) {
			// Only a successful store launch stops future prompts.
			prefs.edit().putBoolean("dont_show_again", true).commit();
		} else {
			Toast.makeText(activity, "Failed to launch App Store.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Used for Later and for cancel: the next init counts from 1 and takes that moment as the
	 * first launch, so the full thresholds must pass again.
	 */
	static void resetCounters() {
		AppContext.log(": : : : : Entered");
		final SharedPreferences.Editor editor = prefs.edit();
		editor.remove("first_launch_date");
		editor.remove("launch_count");
		editor.commit();
	}

	static void onDialogButton(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			openAppStore();
		} else
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			prefs.edit().putBoolean("dont_show_again", true).commit();
		} else
		if (which == DialogInterface.BUTTON_NEUTRAL) {
			resetCounters();
		}
		dialog.dismiss();
	}

	/**
	 * Sets the flag that blocks the prompt on later launches, then passes the exception to the
	 * handler that was installed before.
	 */
	static void onCrash(Thread thread, Throwable ex) {
		prefs.edit().putBoolean("app_had_crashed", true).commit();
		previousHandler.uncaughtException(thread, ex);
	}

}
