/*
 * Runs the app once and reports what it shows. It builds the launch intent from system properties,
 * launches MainActivity and waits for the look-up to settle. It then prints the state of each
 * screen element and the entry page as plain text, and draws the window into a PNG. The server is
 * stopped at the end.
 */
package com.dorrevex.dict;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/**
 * The README's start: runs MainActivity under Robolectric as a device would (a shared word arrives
 * as an ACTION_SEND intent), runs the main looper until the work is done, prints what the screen
 * shows and writes a PNG of the window. -Dshare=TEXT shares text; -Dservice=off leaves the
 * dictionary service stand-in stopped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	@Test
	public void start() throws Exception {
		// Any other value, or no value, starts the server so the look-up can reach it.
		if (!"off".equals(System.getProperty("service"))) AppHost.startService();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		String share = System.getProperty("share");
		// An empty share falls back to ACTION_MAIN, so -Dshare= behaves like no property at all.
		if (share != null && !share.isEmpty())
			intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, share);
		MainActivity a = AppHost.launch(intent).get();
		AppHost.idleUntilSettled(a);
		// The page-finished call comes after settling, so the app's code for a finished page runs
		// on the last page loaded.
		AppHost.finishPage(a);

		System.out.println("==== screen ====");
		System.out.println("search field: [" + a.searchView.searchField.getText() + "]");
		System.out.println("word:         " + a.wordView.getText());
		System.out.println("pronunciation:" + a.pronunciationView.getText());
		System.out.println("speaker:      " + (a.speakerButton.isEnabled() ? "enabled" : "disabled"));
		for (TextView b : new TextView[] { a.backButton, a.forwardButton, a.historyButton, a.infoButton })
			System.out.println("button:       " + b.getText() + (b.isEnabled() ? "" : " (disabled)"));
		System.out.println("ad footer:    " + (AppHost.adFooter(a).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		if (alert != null && alert.isShowing())
			System.out.println("alert:        " + shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage());
		if (a.currentEntry != null)
			System.out.println("saved entry:  " + (a.entryFile(a.currentEntry.word).isFile() ? a.entryFile(a.currentEntry.word) : "no"));
		System.out.println("---- entry page ----");
		String page = AppHost.page(a);
		// Drops everything before the body. It adds a space before each cell's end and a line
		// break after each row, so fromHtml keeps cells apart and puts each row on its own line.
		page = page.substring(page.indexOf("<body>")).replace("</td>", " </td>").replace("</tr>", "</tr><br>");
		// Runs of blank lines collapse to a single newline.
		System.out.println(Html.fromHtml(page).toString().replaceAll("\n{2,}", "\n").trim());
		System.out.println("====");

		View root = a.getWindow().getDecorView();
		// The NATIVE graphics mode is what lets draw put real pixels into this bitmap.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory; try-with-resources closes the file after
		// compress.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/screen.png");
		AppHost.stopService();
	}
}
