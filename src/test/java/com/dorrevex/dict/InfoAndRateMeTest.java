/*
 * Tests the info screen and the RateMe prompt. The info tests open the panel with the info button,
 * click rows by their titles and read back the intent each click started. The prompt tests write a
 * launch count and a first-launch time into RateMe's preferences before launching, then check
 * whether the alert shows and what its buttons store. RateMe's static dialogShown is reset by
 * reflection before each test, because a static field keeps its value across launches in one JVM.
 */
package com.dorrevex.dict;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dorrevex.android.RateMe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InfoAndRateMeTest {
	SharedPreferences prefs;

	@Before
	public void freshPrompt() throws Exception {
		Field shown = RateMe.class.getDeclaredField("dialogShown");
		shown.setAccessible(true);
		shown.set(null, false);
		// These are the preferences RateMe reads, so values written here control whether the
		// prompt appears.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("rateme_prefs", 0);
	}

	MainActivity openInfo() {
		MainActivity a = AppHost.launch();
		a.infoButton.performClick();
		AppHost.animate();
		assertEquals(View.VISIBLE, a.infoPanel.getVisibility());
		assertEquals(View.GONE, a.mainPanel.getVisibility());
		return a;
	}

	/** Clicks the row of the info screen whose title is label. */
	static void clickRow(MainActivity a, String label) {
		((View) AppHost.findText(a.infoPanel, label).getParent()).performClick();
	}

	static Intent started(MainActivity a) {
		// Each call takes the next started intent off the shadow's queue, so the calls pair up
		// with the clicks in order.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void infoScreenShowsTheAppAndEachItemStartsItsIntent() {
		MainActivity a = openInfo();
		assertNotNull(AppHost.findText(a.infoPanel, "Dictionary 1.0"));
		assertNotNull(AppHost.findText(a.infoPanel, a.getString(R.string.copyright)));

		// the host's part: a device with a mail app
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		// Registers an activity that accepts ACTION_SENDTO with mailto, so the feedback intent
		// resolves on this device.
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(mail);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
		filter.addDataScheme("mailto");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(mail, filter);
		clickRow(a, "Send feedback");
		Intent intent = started(a);
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertEquals("feedback@mail.example", intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Dictionary 1.0", intent.getStringExtra(Intent.EXTRA_SUBJECT));

		clickRow(a, "Rate this app");
		// Rating from the info screen also sets dont_show_again, so the prompt doesn't appear
		// later.
		assertEquals("market://details?id=com.dorrevex.dict", started(a).getDataString());
		assertTrue(prefs.getBoolean("dont_show_again", false));

		clickRow(a, "Share with friends");
		intent = started(a);
		assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
		// The chooser wraps the share intent, whose text is the app's line followed by the store
		// link.
		Intent share = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(a.getString(R.string.give_it_a_try) + "https://play.google.com/store/apps/details?id=com.dorrevex.dict",
				share.getStringExtra(Intent.EXTRA_TEXT));

		String[][] apps = { { "Unit Converter", "com.dorrevex.converter" }, { "Flight Tracker", "com.dorrevex.flights" },
				{ "ParkView", "net.hitwit.parkview" } };
		for (String[] app : apps) {
			TextView row = AppHost.findText(a.infoPanel, app[0]);
			// Index 0 of getCompoundDrawables is the left drawable.
			assertNotNull(row.getCompoundDrawables()[0]);
			((View) row.getParent()).performClick();
			assertEquals("market://details?id=" + app[1], started(a).getDataString());
		}
	}

	@Test
	public void privacyPolicyPageShowsTheTextBetweenItsMarkers() {
		MainActivity a = openInfo();
		clickRow(a, "Privacy Policy");
		AppHost.animate();
		TextView policy = (TextView) AppHost.find(a.infoPanel,
				v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains("look-up history"));
		String shown = policy.getText().toString();
		assertTrue(shown.startsWith("Privacy Policy"));
		// The marker text itself is not part of what is shown.
		assertFalse(shown.contains("begin main"));
	}

	@Test
	public void doneAndBackFlipBackToTheMainScreen() {
		MainActivity a = openInfo();
		AppHost.findText(a.infoPanel, "Done").performClick();
		AppHost.animate();
		assertEquals(View.GONE, a.infoPanel.getVisibility());
		assertEquals(View.VISIBLE, a.mainPanel.getVisibility());

		a.infoButton.performClick();
		AppHost.animate();
		// Back handled by the panel flips to the main screen, just as Done does.
		a.infoPanel.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHost.animate();
		assertEquals(View.GONE, a.infoPanel.getVisibility());
		assertEquals(View.VISIBLE, a.mainPanel.getVisibility());
	}

	static AlertDialog prompt() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed dialog stays the latest one, so isShowing tells whether it is up now.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	void launchedBefore(int launches, int daysAgo) {
		prefs.edit().putInt("launch_count", launches)
				.putLong("first_launch_date", System.currentTimeMillis() - daysAgo * 86400000L).commit();
	}

	@Test
	public void promptAppearsOnlyPastFiveLaunchesAndFiveDays() {
		AppHost.launch();
		assertNull(prompt());
		// The first launch counts itself, so the count is 1 after one launch.
		assertEquals(1, prefs.getInt("launch_count", 0));

		// 10 launches, but only 4 days since the first launch: too recent for the prompt.
		launchedBefore(10, 4);
		AppHost.launch();
		assertNull(prompt());

		// 30 days, but 3 stored launches plus this one make only 4: too few for the prompt.
		launchedBefore(3, 30);
		AppHost.launch();
		assertNull(prompt());

		// 4 stored launches plus this one, after 5 days, is the first of these cases to show the
		// prompt.
		launchedBefore(4, 5);
		AppHost.launch();
		assertNotNull(prompt());
		assertEquals("Rate this app", shadowOf(prompt()).getTitle().toString());
	}

	@Test
	public void promptButtonsRateLaterOrStopIt() throws Exception {
		launchedBefore(4, 6);
		MainActivity a = AppHost.launch();
		prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.dorrevex.dict", started(a).getDataString());
		assertTrue(prefs.getBoolean("dont_show_again", false));

		// Clearing the preferences and the static flag makes the next launch start over.
		prefs.edit().clear().commit();
		freshPrompt();
		launchedBefore(4, 6);
		AppHost.launch();
		prompt().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The neutral button wipes the count and the first date, so the wait starts again.
		assertFalse(prefs.contains("launch_count"));
		assertFalse(prefs.contains("first_launch_date"));

		freshPrompt();
		launchedBefore(4, 6);
		AppHost.launch();
		prompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button stores dont_show_again, so even 9 launches over 9 days then show
		// nothing.
		assertTrue(prefs.getBoolean("dont_show_again", false));
		freshPrompt();
		launchedBefore(9, 9);
		AppHost.launch();
		assertNull(prompt());
	}

	@Test
	public void crashMarksThePromptOffAndHandsOnToThePreviousHandler() {
		List<Throwable> handed = new ArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// This recording handler is installed before launch, so it becomes the previous handler
		// that the app passes crashes on to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.add(e));
		try {
			AppHost.launch();
			RuntimeException crash = new RuntimeException("crash");
			// Calls the current default handler, which is now the app's, the way an uncaught crash
			// on a thread would.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			// The crash sets app_had_crashed, and the launch below shows this keeps the prompt off
			// even past both thresholds.
			assertTrue(prefs.getBoolean("app_had_crashed", false));
			assertEquals(crash, handed.get(0));

			launchedBefore(9, 9);
			AppHost.launch();
			assertNull(prompt());
		} finally {
			// The handler is restored so later tests don't run with the app's handler installed.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
