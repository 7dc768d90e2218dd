/*
 * Records scan requests: ToyCameraTest registers it under the authority "media", each call with
 * the method "scan_file" appends its path argument to a shared list, and every other provider
 * operation does nothing and returns null or zero.
 */
package jp.ixtania.android.toycamera;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The media store's place for the tests: records the paths of the files that it is asked to scan. */
public class MediaStoreRecorder extends ContentProvider {

	/**
	 * Static and copy-on-write, so paths added from other threads reach a test polling the list;
	 * nothing here clears it.
	 */
	static final List<String> scanned = new CopyOnWriteArrayList<>();

	@Override
	public Bundle call(String method, String path, Bundle extras) {
		// Any other method name is ignored.
		if ("scan_file".equals(method)) {
			scanned.add(path);
		}
		return null;
	}

	@Override
	public boolean onCreate() {
		// Returning true reports a successful start, so the provider can be set up.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

}
