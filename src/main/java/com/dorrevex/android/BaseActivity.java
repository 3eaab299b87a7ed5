/*
 * Loads persisted app state, builds the subclass's content view, places it above an ad footer, and
 * passes lifecycle and shared-text events on to that content view. onCreate runs in a fixed order:
 * helpers are set up, state is read from the app-state file, then the content view and root view
 * are built. Pause and destroy reach the content view only when it implements Pausable or
 * Destroyable, and always reach the ad view. onPause writes the state back only when it has
 * changed.
 */
package com.dorrevex.android;

import static com.dorrevex.android.AppContext.log;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.security.ProviderInstaller.ProviderInstallListener;
import com.dorrevex.android.layout.BorderLayout;
import com.dorrevex.android.layout.Box;
import com.dorrevex.android.layout.RootLayout;

import java.io.File;
import java.io.IOException;

public abstract class BaseActivity extends Activity
		implements ProviderInstallListener, Dismissible {

	/**
	 * Assigned in createAdView during onCreate; the lifecycle methods and AdLoadTask use it
	 * afterwards.
	 */
	AdView adView;

	View contentView;

    protected File stateFile;
    public AppState appState;

    /**
     * True when the current resume handled shared text; onBackPressed then finishes with
     * RESULT_OK.
     */
    private boolean shareIntentHandled;

    private boolean resumed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// AppContext and ViewHelper are set up first, since the state file path below uses
		// AppContext.filesDirectory.
		AppContext.init(this, getTrackingName());
		ViewHelper.init(this, createTheme());

        log("savedInstanceState = ", savedInstanceState);
		super.onCreate(savedInstanceState);

		// A failure to start the provider install is only logged, and both install callbacks are
		// empty.
		try {
			ProviderInstaller.installIfNeededAsync(this, this);
		} catch (Exception e) {
		    AppContext.logError(e);
		}

        stateFile = new File(AppContext.filesDirectory, "app-state");

        // State must be loaded before the content view, which receives appState, and the root view
        // needs contentView.
        loadAppState(stateFile);
		contentView = createContentView(this, appState);

        setContentView(createRootView(this));
	}

	protected ThemeColors createTheme() {
		return ThemeColors.getInstance();
	}

	abstract protected View createContentView(Context context, AppState appState);

    @Override
    public void onProviderInstalled() {
    }

    @Override
    public void onProviderInstallFailed(int i, Intent intent) {
    }

    /**
     * Content fills the center with the ad footer at the bottom, and the whole layout becomes the
     * root box of an InsetsAwareView.
     */
    ViewGroup createRootView(Context context) {
		BorderLayout contentLayout = new BorderLayout();
		contentLayout.addCenter(contentView);
		contentLayout.addSouth(createFooter());

        InsetsAwareView safeAreaLayout = new InsetsAwareView(context);
        safeAreaLayout.setRootBox(contentLayout);

        return safeAreaLayout;
    }

	ViewGroup createFooter() {
		ImageView shadow = new ImageView(this);
		shadow.setBackgroundResource(Drawables.shadow_bottom);

		// createAdView hides this footer layout; AdLoadListener shows it when an ad arrives.
		RootLayout  boxLayout = new RootLayout(this);
		Box overlayBox = new Box();
		overlayBox.addOverlay(createAdView(boxLayout));
		overlayBox.addOverlay(shadow);
		boxLayout.setRootBox(overlayBox);

		return boxLayout;
	}

    abstract protected String getTrackingName();

	private View createAdView(ViewGroup layout) {
		layout.setVisibility(View.GONE);

		// adView must be set before the task is posted, because AdLoadTask reads owner.adView when
		// it runs; posting defers loading to a later pass of the handler's queue.
		adView = new AdView(this);
		adView.setAdListener(new AdLoadListener(this, layout));
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getAdUnitId());
		AppContext.handler.post(new AdLoadTask(this));
		return adView;
	}

    abstract protected String getAdUnitId();

	@Override
	protected void onNewIntent(Intent intent) {
		log("onNewIntent(", intent, ")");
		super.onNewIntent(intent);
		log("onNewIntent(", intent, ")");
		log("getIntent() = ", getIntent(), ")");
		// Replaces the stored intent so the next onResume reads this intent instead of the one
		// that started the activity.
		setIntent(intent);
		log("getIntent() = ", getIntent(), ")");
	}

	@Override
	protected void onResume() {
		log("* * * * * * * * * * * * * * * * * * * * onResume()");
		super.onResume();

        resumed = true;
		adView.resume();

        // Reset on every resume; only an ACTION_SEND intent carrying EXTRA_TEXT sets it again
        // below.
        shareIntentHandled = false;
		Intent intent = getIntent();
		log("intent = ", intent);
        if (intent != null && Intent.ACTION_SEND.equals(intent.getAction()) &&
                intent.hasExtra(Intent.EXTRA_TEXT)
        ) {
            String intentText = intent.getStringExtra(Intent.EXTRA_TEXT);
            log("intent_text = ", intentText);
            // Shared text goes in as the first argument with no clipboard text; the flag is set
            // even when the content view is not a StringPairMatcher.
            if (contentView instanceof StringPairMatcher)
                ((StringPairMatcher)contentView).handleText(intentText, null);
            shareIntentHandled = true;
        } else {
            ClipboardManager clipboard =
                    (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
            // The clipboard is only checked when no shared text arrived. If the content view
            // handles the clipboard text, the rating setup below is skipped for this resume.
            String clipboardText = clipboard.hasText() ? clipboard.getText().toString().trim() : null;
            log("clipboard_text = ", clipboardText);
            if (contentView instanceof StringPairMatcher &&
                    ((StringPairMatcher)contentView).handleText(null, clipboardText)) {
                return;
            }

            // start checks only after a fallback attempt to the clipboard
			RateMe.daysThreshold = 5;
			RateMe.launchThreshold = 5;
            RateMe.init(this, false);
        }
	}

    @Override
    public void onBackPressed() {
        // After a handled share the result is RESULT_OK and finish runs before the default back
        // handling.
        if (shareIntentHandled) {
            setResult(RESULT_OK);
            finish();
        }
        super.onBackPressed();
    }

	@Override
	protected void onPause() {
		log("* * * * * * * * * * * * * * * * * * * * onPause()");
        saveAppState(stateFile);

		if (contentView instanceof Pausable)
			((Pausable)contentView).pause();
		adView.pause();
        // Cleared before super.onPause, so from here on ViewHelper.showAlert drops alerts.
        resumed = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		log("* * * * * * * * * * * * * * * * * * * * onDestroy()");
		if (contentView instanceof Destroyable)
			((Destroyable)contentView).destroy();
		adView.destroy();
		super.onDestroy();
	}

    @Override
    public boolean canDismiss() {
        return resumed;
    }

    protected void loadAppState(File stateFile) {
		// Runs only when no state is held yet. A missing file, a failed read, or an object that is
		// not an AppState (the cast throws inside the try) all fall back to createDefaultState.
		if (appState == null) {
			log("app_state_file: ", stateFile);
			if (stateFile.isFile()) {
				try {
					appState = (AppState) AppContext.loadObject(stateFile);
				} catch (Exception e) {
					AppContext.logError(e);
				}
			}
			if (appState == null)
				appState = createDefaultState();
			log("appState: ", appState);
		}
    }

    abstract protected AppState createDefaultState();

    protected boolean saveAppState(File stateFile) {
        boolean saved = false;
        // Nothing is written unless changed is set. The flag is cleared only after a successful
        // write, so after an IOException the next pause tries again; the result is true only when
        // the file was written.
        if (appState != null && appState.changed) {
            log("app_state_file: ", stateFile);
            try {
                AppContext.saveObject(appState, stateFile);
                appState.changed = false;
                saved = true;
            } catch (IOException e) {
                AppContext.logError(e);
            }
        }
        return saved;
	}

}
