/*
 * Holds process-wide Android state in static fields, filled once by init(Activity, String) from
 * the given Activity: package and app info, resources, display metrics, directories, locale and a
 * localized string table. Most other members read those fields, so init must run first; inside
 * init, appContext is assigned before the device-ID hash and displayMetrics before the logical
 * size. The logging methods prefix each message with the calling class, method and line taken from
 * a stack trace, and only logError writes when debugMode is off. localize looks up keys loaded
 * from locale-matched asset files under "strings", and launchAppStore opens a store URL for a
 * package.
 */
package com.dorrevex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import app.net.AppBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;

public class AppContext extends AppBase {
	public static Activity activity;
	public static Context appContext;
	private static String logTag;
	/**
	 * Set by init only when the installed package name ends in "_debug"; log and logAt write
	 * nothing while it is false.
	 */
	public static boolean debugMode;
	
	public static final Handler handler = new Handler();
	
	public static AssetManager assets;
	public static Resources resources;
	public static DisplayMetrics displayMetrics;
	/**
	 * Display density truncated to an int, so a density of 1.5 is stored as 1 and 2.75 as 2;
	 * toPixels and computeLogicalSize use the exact float instead.
	 */
	public static int density;
	/**
	 * Screen size in density-independent units, set by computeLogicalSize.
	 */
	private static int logicalWidth, logicalHeight;
	
	public static Locale locale;
	
	public static PackageManager packageManager;
	public static String packageName, appName, appVersion;
	
	public static File cacheDirectory, filesDirectory;
	
	public static void init(Activity activity, String logTag){
		AppContext.activity = activity;
		AppContext.logTag = logTag;
		
		final String ogPackageName = activity.getPackageName();
		
		// strip the "_debug" suffix from the package name and switch on debug mode
		if(ogPackageName.endsWith("_debug")){
			// Example: "a.b.app_debug" loses its last six characters, "_debug", leaving "a.b.app".
			packageName = ogPackageName.substring(0, ogPackageName.length() - 6);
			debugMode = true;
		}else{
			packageName = ogPackageName;
		}
		
		log("========================================================================");
		log("Activity: ", activity);
		log("Package name: ", packageName);
		
		packageManager = activity.getPackageManager();
		try{
			// Looked up under the installed name ogPackageName, not the stripped one; a failure
			// leaves appVersion or appName unassigned and init carries on.
			PackageInfo packageInfo = packageManager.getPackageInfo(ogPackageName, 0);
			
			appVersion = packageInfo.versionName;
			log("App version: ", appVersion);
			
			appName = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
			log("App name: ", appName);
		}catch(Exception e){
			logError(e);
		}
		
		appContext = activity.getApplicationContext();
		log("App context: ", appContext);
		
		// Must follow the appContext assignment above, because getHashedDeviceId() reads appContext.
		final String deviceId = getHashedDeviceId();
		// Upper-cased only for the log line; the returned hash itself is lowercase.
		log("Hashed Device ID: ", deviceId == null ? null : deviceId.toUpperCase());
		
		assets = activity.getAssets();
		
		resources = activity.getResources();
		displayMetrics = resources.getDisplayMetrics();
		// Must follow the displayMetrics assignment, because computeLogicalSize() divides its pixel
		// sizes by density.
		computeLogicalSize();
		// Assigned after computeLogicalSize, which divides by the float displayMetrics.density and
		// does not read this field.
		density = (int)displayMetrics.density;
		
		log(displayMetrics);
		log("logicalWidthPixels: ", logicalWidth, ", logicalHeightPixels: ", logicalHeight);
		
		cacheDirectory = activity.getCacheDir();
		log("cacheDirectory: ", cacheDirectory);
		
		filesDirectory = activity.getFilesDir();
		log("filesDirectory: ", filesDirectory);
		
		locale = resources.getConfiguration().locale;
		log("locale: ", locale);
		
		// Runs last because it reads locale and assets, both assigned above.
		loadStrings();
	}
	
	public static void log(Object... values){
		// Frame 2 is the caller of log(): frame 0 is callerOf() and frame 1 is log(). Nothing is
		// written unless debugMode is set.
		if(debugMode) Log.w(logTag, callerOf(2) + logSeparator + join(values));
	}

	public static void logError(Object... errors){
		Log.e(logTag, callerOf(2) + logSeparator + join(errors));
	}
	
	public static void logAt(int skipCount, String logTag, Object... values){
		// The caller's own logTag becomes a message prefix while the Android log tag stays the one
		// given to init; skipCount adds frames to skip, so LogAwareEditText passes 1 to report the
		// caller of its own log method.
		if(debugMode) Log.w(AppContext.logTag, logTag + "   \t" + callerOf(skipCount + 2) + logSeparator + join(values));
	}
	
	private static String callerOf(int skipCount){
		final StackTraceElement e = new Exception().getStackTrace()[skipCount];
		return shortClassName(e.getClassName()) + methodSeparator + e.getMethodName() + "(" + e.getLineNumber() + ")";
	}
	
	private static void computeLogicalSize(){
		// Example: 1080 pixels at density 3.0 gives 360; the cast drops any fraction.
		logicalWidth = (int)(displayMetrics.widthPixels / displayMetrics.density);
		logicalHeight = (int)(displayMetrics.heightPixels / displayMetrics.density);
	}
	
	public static int toPixels(int density_adjusted_dimension){
		// Rounds rather than truncates: 10 at density 1.5 gives 15, and 3 at density 1.5 gives
		// 4.5, rounded to 5.
		return Math.round(density_adjusted_dimension * displayMetrics.density);
	}
	
	public static Drawable getDrawable(String drawableName){
		final int id = getDrawableId(drawableName);
		// An id of 0 means no such drawable, so null is returned without a resource lookup.
		return id == 0 ? null : resources.getDrawable(id);
	}

	public static int getDrawableId(String drawableName){
		// A null name short-circuits to 0, the value getIdentifier also returns for a name it
		// cannot find; lookups use packageName, the name with any "_debug" suffix removed.
		return drawableName == null ? 0 :
			resources.getIdentifier(drawableName, "drawable", packageName);
	}

	public static String getString(int stringId){
		return resources.getString(stringId);
	}
	
	/**
	 * Returns the MD5 of ANDROID_ID as 32 lowercase hex characters, or null if the device gives no
	 * ANDROID_ID or MD5 is unavailable.
	 */
	public static final String getHashedDeviceId(){
        String androidId = null;
	    try{
	      	androidId = Settings.Secure.getString(AppContext.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	      	log("Settings.Secure.ANDROID_ID: ", androidId);
	      	if(androidId == null) return null;
	        
	        final MessageDigest md = MessageDigest.getInstance("MD5");
	        md.reset();
	        md.update(androidId.getBytes());
	        
	        final byte[] digest = md.digest();
	        final StringBuilder sb = new StringBuilder();
	        
	        for(int i = 0; i < digest.length; i++){
	        	String hex = Integer.toHexString(0xFF & digest[i]);
	        	while(hex.length() < 2) hex = "0" + hex;
	        	sb.append(hex);
	        }
	        
	        return sb.toString();
	
	    }catch(NoSuchAlgorithmException e){
	    	logError(e);
	    }
	    
	    return null;
	}
	
	// STRINGS
	
	public static String getStringByName(String stringName){
		// The name must exist: getStringId yields 0 for an unknown name, and Resources.getString
		// rejects 0 with NotFoundException.
		return resources.getString(getStringId(stringName));
	}
	
	public static int getStringId(String stringName){
		return resources.getIdentifier(stringName, "string", packageName);
	}
	
	private static final String[] emptyArray = new String[0];
	
	/**
	 * Null until loadStrings() runs, so localize() before init throws.
	 */
	private static HashMap strings;
	
	public static String localize(String s){
		String localizedString = (String)strings.get(s);
		// A key with no entry comes back unchanged, so any non-null input gives a non-null result.
		return localizedString != null ? localizedString : s;
	}
	
	static void loadStrings(){
		// Rebuilt on each call, dropping all earlier entries.
		strings = new HashMap(127);
		
		try{
			// For language "fr" the suffix is "-fr.strings", so "menu-fr.strings" loads but
			// "menu-de.strings" does not; every matching file is read, and a key seen again
			// overwrites the earlier value.
			final String s = "-" + locale.getLanguage() + ".strings";
			
			for(String path : assets.list("strings")){
				if(path.endsWith(s)) loadStringFile("strings/" + path);
			}
		}catch(IOException e){
			logError(e);
		}
	}
	
	// reads "key = value" lines whose key and value are both wrapped in the delimiter
	private static void loadStringFile(String path){
		BufferedReader r = null;

		try{
			r = new BufferedReader(new InputStreamReader(assets.open(path), "UTF-8"));
			
			for(String line; (line = r.readLine()) != null;){
				// Splits at the first '=', so a value may contain '=' but a key may not; lines
				// without '=' are skipped.
				int i = line.indexOf('=');
				
				if(i != -1){
					String key = line.substring(0, i).trim();
					
					String value = line.substring(i + 1).trim();
					// The terminator is dropped before the delimiter check, so a value ending in
					// the delimiter and then the terminator still matches.
					if(value.endsWith(stringTerminator)) value = value.substring(0, value.length() - 1).trim();
					
					// Pairs not wrapped in the delimiter on both sides are ignored without
					// logging.
					if(key.startsWith(stringDelimiter) && key.endsWith(stringDelimiter) &&
						value.startsWith(stringDelimiter) && value.endsWith(stringDelimiter)){
						// Removes exactly one character from each end of key and value.
						key = key.substring(1, key.length() - 1);
						value = value.substring(1, value.length() - 1);
						
						strings.put(key, value);
					}
				}
			}
		}catch(IOException e){
			logError(e);
		}finally{
			// Reached on success and after an IOException; r is still null here when assets.open
			// failed.
			closeQuietly(r);
		}
	}
	
	public static boolean launchAppStore(){
		return launchAppStore(packageName);
	}
	
	public static boolean launchAppStore(String packageName){
		String appstore = "market://details?id=%s";
		
		// an "appstore" asset, if present, replaces the URL format
		try{
			// Any failure reading the asset keeps the default format, and nothing is logged.
			appstore = new String(readBytes(assets.open("appstore")), "UTF-8");
		}catch(Exception e){
		}

		String url = String.format(appstore, packageName);
		
		log("appstore: ", appstore, ", url: ", url);
		
		try{
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			
			activity.startActivity(intent);
			// True only means startActivity did not throw; when no app handles the URL it throws
			// and false is returned below.
			return true;
		}catch(Exception e){
			log("Failed to launch App Store: ", e);
		}
		
		return false;
	}
}
