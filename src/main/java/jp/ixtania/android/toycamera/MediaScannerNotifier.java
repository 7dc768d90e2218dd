package jp.ixtania.android.toycamera;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Tells the media scanner about one saved file: connects, asks for the scan once connected, and
 * disconnects when the scan is completed.
 */
public class MediaScannerNotifier implements
		MediaScannerConnection.MediaScannerConnectionClient {

	private final MediaScannerConnection connection;

	private final String path;

	private final String mimeType;

	public MediaScannerNotifier(Context context, String path, String mimeType) {
		this.path = path;
		this.mimeType = mimeType;
		this.connection = new MediaScannerConnection(context, this);
	}

	public void connect() {
		this.connection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		this.connection.scanFile(this.path, this.mimeType);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		this.connection.disconnect();
	}

}
