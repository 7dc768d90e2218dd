/*
 * Reads and writes the camera options kept in the app's default shared preferences, through static
 * helpers that other classes call without opening this screen, while the activity itself only
 * builds the preference screen from the settings XML resource. Each getter reads the stored value
 * on every call, so a change made on this screen or through a setter is seen by the next read.
 * Setters commit each value right away, one key per call.
 */
package jp.ixtania.android.toycamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Preference screen whose entries and the static helpers below share values only where the
 * resource's keys equal the constants here.
 */
public class Setting extends PreferenceActivity {

	/**
	 * Keys in the default preferences file; renaming one makes values stored under the old name
	 * invisible to these helpers.
	 */
	private static final String KEY_AUTO_FOCUS_ENABLED = "auto_focus_enabled";
	private static final String KEY_AUTO_SHOT_ENABLED = "auto_shot_enabled";
	private static final String KEY_IS_SILENT_MODE = "is_silent_mode";
	private static final String KEY_PHOTO_SAVE_DIRECTORY = "photo_save_dir";
	private static final String KEY_AUTO_SHOT_YUV_MODE_ENABLED = "auto_shot_yuv_mode_enabled";

	public static boolean enableAutoFocus(Context context) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returns false until the option has been stored, and the other boolean getters do the
		// same.
		return pref.getBoolean(KEY_AUTO_FOCUS_ENABLED, false);
	}

	public static boolean enableAutoShot(Context context) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		return pref.getBoolean(KEY_AUTO_SHOT_ENABLED, false);
	}
	
	public static boolean enableAutoShotYuvMode(Context context){
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		return pref.getBoolean(KEY_AUTO_SHOT_YUV_MODE_ENABLED, false);
	}

	public static String getPhotoSaveDirectory(Context context) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Until a directory is saved this returns the fixed default path; nothing checks that it
		// exists, so callers create it before writing.
		return pref.getString(KEY_PHOTO_SAVE_DIRECTORY, "/sdcard/DCIM/Camera");
	}

	public static boolean isSilentMode(Context context) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		return pref.getBoolean(KEY_IS_SILENT_MODE, false);
	}

	public static void setAutoFocus(Context context, boolean enabled) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(KEY_AUTO_FOCUS_ENABLED, enabled);
		// commit writes synchronously; its boolean result is not read here.
		edit.commit();
	}

	public static void setAutoShot(Context context, boolean enabled) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(KEY_AUTO_SHOT_ENABLED, enabled);
		edit.commit();
	}

	public static void setPhotoSaveDirectory(Context context, String path) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(KEY_PHOTO_SAVE_DIRECTORY, path);
		edit.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}

}
