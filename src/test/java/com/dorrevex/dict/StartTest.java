package com.dorrevex.dict;

import static org.junit.Assert.*;

import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startsAndShowsMainScreen() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "1234567890abcdef");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(a.webView);
		assertEquals(View.VISIBLE, a.searchView.getVisibility());
	}
}
