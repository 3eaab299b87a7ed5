/*
 * Loads an encrypted profile from the cached file or, failing that, the bundled asset, then always
 * starts a remote fetch that goes through the same decrypt-and-apply step. The source is notified
 * only when the decoded text differs from the last applied text, and a fetched copy is cached only
 * after the source accepts it.
 */
package com.dorrevex.android;

import android.content.Context;
import app.net.Symbols;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class ProfileLoader {

	/**
	 * Including the app version means a cache written by another version is not found, so the
	 * asset is used instead.
	 */
	public static final String profileFileName = "profile" + Symbols.DOT + AppContext.appVersion;

	static final PasswordAuthentication serviceCredentials = new PasswordAuthentication("service", "PASSWORD_PLACEHOLDER".toCharArray());

	// placeholder key
	static final byte[] cipherKey = {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	static final byte[] iv = new byte[16];

	static String lastData;

	public static void load(ProfileSource callback) {
		InputStream is = null;
		try {
			File dataFile = AppContext.appContext.getFileStreamPath(profileFileName);
			if (dataFile.exists() && dataFile.isFile()) {
				AppContext.log("Loading profile: ", profileFileName);
				is = AppContext.appContext.openFileInput(profileFileName);
			} else {
				AppContext.log("Loading profile from app assets...");
				is = AppContext.assets.open("profile");
			}
			final byte[] data = AppContext.readBytes(is);

			applyData(data, callback);

		} catch (IOException e) {
			AppContext.logError(e);
		} finally {
			AppContext.closeQuietly(is);
		}

		// Runs even when local loading failed.
		fetchRemote(callback);
	}
	static void fetchRemote(ProfileSource callback){
		final String url = callback.getUrl();
		AppContext.log("profile_url = ", url);

		// Sets the JVM-wide default authenticator so the request can answer an auth challenge with
		// the service credentials.
		Authenticator.setDefault(new ServiceAuthenticator());
		new HttpFetchTask(new ProfileFetchCallback(callback)).execute(url);
	}
	/**
	 * Returns false for null data, decode failure, unchanged text or a rejected profile; lastData
	 * updates before the callback, so a rejected text is not offered again.
	 */
	static boolean applyData(byte[] data, ProfileSource callback) {
		boolean result = false;
		if (data != null) {
			if (AppContext.debugMode) AppContext.log("data.length = ", data.length);
			try {
				final byte[] data_out = AppContext.decrypt(data, cipherKey, iv);
				if (AppContext.debugMode) AppContext.log("data_out.length = ", data_out.length);
				final String data_string = new String(data_out, "UTF-8");
				if(AppContext.debugMode) AppContext.log("data_string:\n", data_string);
				if (lastData == null || !lastData.equals(data_string)) {
					lastData = data_string;
					result = callback.onProfileReceived(data_string);
				}
			} catch (Exception e) {
				AppContext.logError(e);
			}
		}
		return result;
	}

	static void saveToFile(byte[] data){
		OutputStream os = null;
		try {
			os = AppContext.appContext.openFileOutput(profileFileName, Context.MODE_PRIVATE);
			os.write(data);
		} catch (Exception e) {
			AppContext.logError(e);
		} finally {
			AppContext.closeQuietly(os);
		}
	}
}
