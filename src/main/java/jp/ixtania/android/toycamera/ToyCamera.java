/*
 * Full-screen camera activity that saves photos by capturing raw preview frames instead of calling
 * the camera's picture API. surfaceChanged opens the camera and registers this class as the
 * preview callback, and onPreviewFrame keeps the newest YUV420SP frame. onShot decodes that frame
 * to RGB with YuvUtilities, copies it into a Bitmap, compresses it to JPEG, writes it to the
 * directory from Setting and passes the file to the media scanner. The shutter button either runs
 * one shot on a new thread or starts and stops a RapidThread that saves frames over and over, as
 * JPEG or as raw YUV. Work on other threads reaches the views by posting to handler.
 */
package jp.ixtania.android.toycamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ToyCamera extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, View.OnClickListener, View.OnTouchListener {

	public static final String tag = ToyCamera.class.getName();

	private Camera camera = null;

	/**
	 * JPEG quality handed to Bitmap.compress on its 0–100 scale.
	 */
	private int jpegQuality = 100;

	/**
	 * Allocated on the first shot at the preview size of that moment, then reused for later shots.
	 */
	private Bitmap bmp = null;

	/**
	 * A single shot, run on a new thread. With autofocus on, the shot runs inside the focus
	 * callback, so the shutter is re-enabled only after focusing ends; buttonEnabler is posted
	 * because views may be touched only on the UI thread.
	 */
	private final Runnable onShotThread = new Runnable() {

		public void run() {
			if (Setting.enableAutoFocus(getContext())) {
				camera.autoFocus(new Camera.AutoFocusCallback() {

					public void onAutoFocus(boolean success, Camera camera) {
						onShot();
						handler.post(buttonEnabler);
					}

				});
			} else {
				onShot();
				handler.post(buttonEnabler);
			}
		}

	};

	/**
	 * Holds the continuous-shooting thread; a live thread here means the shutter press stops
	 * shooting rather than starting it.
	 */
	private Thread autoShootThread = null;

	private final Object TOAST_LOCK = new Object();

	/**
	 * Cancelled before each new toast, so a new message replaces the old one instead of queueing
	 * behind it.
	 */
	private Toast lastToast = null;

	private final Runnable buttonEnabler = new Runnable() {
		@Override
		public void run() {
			findViewById(R.id.BtnShot).setEnabled(true);
		}
	};

	/**
	 * Created while the activity is being built on the main thread, so the runnables posted to it
	 * run there.
	 */
	private final Handler handler = new Handler();

	private int[] rgb = null;
	/**
	 * Preview frame size, set in surfaceChanged; it sizes rgb and bmp and appears in YUV file
	 * names.
	 */
	private int width = 0;
	private int height = 0;

	/**
	 * Set by each preview frame; the continuous loop saves nothing until at least one frame has
	 * arrived.
	 */
	private boolean changed = false;
	/**
	 * YUV420SP format
	 */
	private byte[] yuv420sp;

	/** effects */
	public static final String EFFECT_NONE = "none";
	public static final String EFFECT_AQUA = "aqua";
	public static final String EFFECT_BLACKBOARD = "blackboard";
	public static final String EFFECT_MONO = "mono";
	public static final String EFFECT_NEGATIVE = "negative";
	public static final String EFFECT_POSTERIZE = "posterize";
	public static final String EFFECT_SEPIA = "sepia";
	public static final String EFFECT_SOLARIZE = "solarize";
	public static final String EFFECT_WHITEBOARD = "whiteboard";

	public static final String YUV_SAVE_DIR_PATH = "/sdcard/data/toycamera/tmp";

	private static final String KEY_EFFECT = "effect";

	/**
	 * The effect dialog passes an item index, which selects from this array, so its order is the
	 * order shown.
	 */
	private final String[] CAMERA_EFFECTS = { EFFECT_NONE, EFFECT_AQUA,
			EFFECT_BLACKBOARD, EFFECT_MONO, EFFECT_NEGATIVE, EFFECT_POSTERIZE,
			EFFECT_SEPIA, EFFECT_SOLARIZE, EFFECT_WHITEBOARD };

	/** Dialog */
	private AlertDialog alert = null;

	/** selected effect */
	private String selectedEffect = EFFECT_NONE;

	private static final int MENU_ID_DONATE = Menu.FIRST;
	private static final int MENU_ID_SETTING = Menu.FIRST + 1;

	@Override
	public void onClick(View v) {
		// The auto-shot setting is read again on every press, so a shutter press always follows
		// the current mode.
		switch (v.getId()) {
		case R.id.BtnShot:
			if (!Setting.enableAutoShot(this)) {
				// Disabled so single shots cannot overlap; buttonEnabler turns it back on.
				v.setEnabled(false);
				new Thread(this.onShotThread).start();
			} else {
				if ((this.autoShootThread != null)
						&& (this.autoShootThread.isAlive())) {
					rapidStop((ImageButton) v);
				} else {
					rapidStart((ImageButton) v);
				}
			}
			break;
		case R.id.BtnFocus:
			onFocus();
			break;
		case R.id.BtnEffect:
			onEffect();
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(tag, "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.main);
		this.findViewById(R.id.BtnEffect).setVisibility(View.GONE);

		SurfaceView sv = findViewById(R.id.SurfaceViewCamera);
		SurfaceHolder holder = sv.getHolder();
		holder.addCallback(this);
		// Push-buffer surfaces are what older platform versions need to show a camera preview.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// set effects
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.effect_dialog_title);
		// -1 preselects no item. A choice applies the effect to the open camera at once and stores
		// it in selectedEffect, so surfaceChanged applies it again each time the camera is
		// reopened.
		builder.setSingleChoiceItems(CAMERA_EFFECTS, -1,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int item) {
						Camera.Parameters params = camera.getParameters();
						params.set(KEY_EFFECT, CAMERA_EFFECTS[item]);
						camera.setParameters(params);
						selectedEffect = CAMERA_EFFECTS[item];
						toast(getContext(), CAMERA_EFFECTS[item],
								Toast.LENGTH_SHORT);
					}
				});
		alert = builder.create();

		int[] buttonIdList = { R.id.BtnShot, R.id.BtnFocus, R.id.BtnEffect };
		for (int id : buttonIdList) {
			View v = findViewById(id);
			v.setOnClickListener(this);
		}

		int[] touchedViewIdList = { R.id.BtnAutoFocus, R.id.BtnAutoShot };
		for (int id : touchedViewIdList) {
			View v = findViewById(id);
			v.setOnTouchListener(this);
		}

		// Button images mirror the stored settings; onRestart and onResume set them again after
		// the settings screen may have changed them.
		setAutoFocusBtnImage(Setting.enableAutoFocus(this) ? R.drawable.af_on
				: R.drawable.af_off);
		setAutoShotBtnImage(Setting.enableAutoShot(this) ? R.drawable.as_on
				: R.drawable.as_off);

		// hide the ad view after ten seconds
		new Thread() {
			@Override
			public void run() {
				try {
					// An interruption only cuts the wait short; the ad view is hidden either way.
					sleep(10000);
				} catch (InterruptedException e) {
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.ad).setVisibility(View.GONE);
					}
				});
			}
		}.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The order argument puts Settings before Donate in the menu.
		menu.add(Menu.NONE, MENU_ID_SETTING, 1, R.string.menu_setting);
		menu.add(Menu.NONE, MENU_ID_DONATE, 2, R.string.menu_donate);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ID_DONATE:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri
					.parse("market://search?q=pname:jp.ixtania.android.toycameraex"));
			startActivity(intent);
			return true;
		case MENU_ID_SETTING:
			startActivity(new Intent(this, Setting.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onPreviewFrame(byte[] yuv420sp, Camera camera) {
		// Keeps only a reference to the newest frame; readers copy the field into a local, so one
		// call works on a single frame even if a newer one arrives meanwhile.
		this.yuv420sp = yuv420sp;
		this.changed = true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (v.getId()) {
		case R.id.BtnAutoFocus:
			onAfButton(event);
			break;
		case R.id.BtnAutoShot:
			onAsButton(event);
			break;
		}
		// Returning false lets the view go on with its own touch handling.
		return false;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Any open camera is released first, because Camera.open fails while another instance
		// holds the camera.
		cameraRelease();

		try {
			camera = Camera.open();
			camera.setPreviewCallback(this);

			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException exception) {
				finish();
				return;
			}

			// apply effect
			Camera.Parameters parameters = camera.getParameters();
			// The effect key is set only on Eclair or newer.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
				parameters.set(KEY_EFFECT, selectedEffect);
				camera.setParameters(parameters);
			}
			// apply effect end

			Camera.Size previewSize = parameters.getPreviewSize();
			// These must equal the layout of the preview buffers, since decodeYUV420SP and the
			// bitmap size both depend on them.
			this.width = previewSize.width;
			this.height = previewSize.height;

			camera.startPreview();
		} catch (RuntimeException e) {
			cameraRelease();
			throw e;
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		cameraRelease();
	}

	private void cameraRelease() {
		if (this.camera != null) {
			// The callback is cleared before stopping so no frame is delivered to a released
			// camera; releasing also stops continuous shooting and restores the shutter icon.
			this.camera.setPreviewCallback(null);
			this.camera.stopPreview();
			this.camera.release();
			this.camera = null;

			rapidStop(this.findViewById(R.id.BtnShot));
		}
	}

	private void flipAutoFocus() {
		// Reads the stored value, stores its inverse and shows the matching image, which replaces
		// the pressed image set on ACTION_DOWN.
		boolean sw = !Setting.enableAutoFocus(this);
		Setting.setAutoFocus(this, sw);
		setAutoFocusBtnImage(sw ? R.drawable.af_on : R.drawable.af_off);
	}

	private void flipAutoShot() {
		boolean sw = !Setting.enableAutoShot(this);
		Setting.setAutoShot(this, sw);
		setAutoShotBtnImage(sw ? R.drawable.as_on : R.drawable.as_off);
	}

	private Context getContext() {
		return this;
	}

	private void onAfButton(MotionEvent event) {
		// Down shows the pressed image and up toggles the setting; other actions are ignored.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setAutoFocusBtnImage(R.drawable.af_press);
			break;
		case MotionEvent.ACTION_UP:
			flipAutoFocus();
			break;
		}
	}

	private void onAsButton(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setAutoShotBtnImage(R.drawable.as_press);
			break;
		case MotionEvent.ACTION_UP:
			// A running loop is stopped before the mode flips, so it cannot go on after the mode
			// changes.
			if ((this.autoShootThread != null)
					&& (this.autoShootThread.isAlive())) {
				rapidStop(findViewById(R.id.BtnShot));
			}
			flipAutoShot();
			break;
		}
	}

	private void onEffect() {
		if (this.camera != null) {
			this.alert.show();
		}
	}

	private void onFocus() {
		// Focus only; the empty callback takes no picture.
		this.camera.autoFocus(new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
			}
		});
	}

	/**
	 * Writes the frame bytes as they are to a fixed folder, naming the file with a timestamp and
	 * the frame size, e.g. "... 640x480.yuv", so the dimensions stay known; the result toast is
	 * posted because this runs on RapidThread.
	 */
	private void onSaveYuv() {
		byte[] yuv420sp = this.yuv420sp;
		File f = new File(YUV_SAVE_DIR_PATH);
		if (!(f.exists())) {
			f.mkdirs();
		}

		String msg;
		FileOutputStream fos = null;
		// Millisecond precision keeps names apart when several frames are saved within one second;
		// a new formatter per call avoids sharing SimpleDateFormat between threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss-SSS");
		String fileName = sdf.format(new Date()) + " " + width + "x" + height
				+ ".yuv";
		String filePath = YUV_SAVE_DIR_PATH + "/" + fileName;
		try {
			fos = new FileOutputStream(filePath, false);
			fos.write(yuv420sp);
			msg = "save\n" + fileName;
		} catch (IOException e) {
			msg = "save failed";
			Log.d(tag, "failed in output buffer", e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.d(tag, "failed in close FileOutputStream", e);
				}
			}
		}

		if (!(Setting.isSilentMode(this))) {
			final String toastmessage = msg;
			this.handler.post(new Runnable() {
				public void run() {
					toast(ToyCamera.this, toastmessage, Toast.LENGTH_SHORT);
				}
			});
		}
	}

	private void onShot() {
		final byte[] yuv420sp = this.yuv420sp;
		// With no frame yet nothing is saved; the caller still re-enables the shutter.
		if (yuv420sp == null) {
			Log.d(tag, "no preview frame yet.");
			return;
		}

		if (this.rgb == null) {
			// One int per pixel, e.g. 640x480 gives 307200 entries.
			this.rgb = new int[this.width * this.height];
		}
		YuvUtilities.decodeYUV420SP(this.rgb, yuv420sp, width, height);

		if (this.bmp == null) {
			this.bmp = Bitmap
					.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		// Stride equals width, so the rows are copied packed with no padding.
		this.bmp.setPixels(this.rgb, 0, width, 0, 0, width, height);

		if (this.bmp == null) {
			Log.d(tag, "bmp is null.");
			return;
		}

		String outputDirectoryPath = Setting.getPhotoSaveDirectory(this);
		File f = new File(outputDirectoryPath);
		if (!(f.exists())) {
			f.mkdirs();
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The whole JPEG is built in memory, then written with a single call.
		this.bmp.compress(Bitmap.CompressFormat.JPEG, this.jpegQuality, baos);

		String msg;
		FileOutputStream fos = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss-SSS");
		String fileName = sdf.format(new Date()) + ".jpg";
		String filePath = outputDirectoryPath + "/" + fileName;
		try {
			fos = new FileOutputStream(filePath, false);
			fos.write(baos.toByteArray());
			msg = "save\n" + filePath;
		} catch (IOException e) {
			msg = "save failed";
			Log.d(tag, "failed in output buffer", e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.d(tag, "failed in close FileOutputStream", e);
				}
			}
		}

		// Registers the file with the media scanner so gallery apps can list it.
		new MediaScannerNotifier(this, filePath, "image/jpeg").connect();

		if (!(Setting.isSilentMode(this))) {
			final String toastmessage = msg;
			this.handler.post(new Runnable() {
				public void run() {
					toast(ToyCamera.this, toastmessage, Toast.LENGTH_SHORT);
				}
			});
		}
	}

	private void rapidStart(ImageButton button) {
		// The stop icon shows that the next shutter press will end shooting.
		button.setImageResource(R.drawable.btn_ic_camera_shutter_stop);
		toast(this, "Start automatic shooting", Toast.LENGTH_SHORT);
		this.autoShootThread = new RapidThread();
		this.autoShootThread.start();
	}

	private void rapidStop(ImageButton button) {
		button.setImageResource(R.drawable.btn_ic_camera_shutter);
		if (this.autoShootThread != null) {
			// Interrupt only sets the flag RapidThread polls, so the thread ends after its current
			// save.
			this.autoShootThread.interrupt();
			this.autoShootThread = null;
		}
	}

	private void setAutoFocusBtnImage(int id) {
		ImageButton ib = findViewById(R.id.BtnAutoFocus);
		ib.setImageResource(id);
	}

	private void setAutoShotBtnImage(int id) {
		ImageButton ib = findViewById(R.id.BtnAutoShot);
		ib.setImageResource(id);
	}

	private void toast(Context context, String text, int duration) {
		// Must run on a Looper thread; worker threads reach it through handler.
		synchronized (this.TOAST_LOCK) {
			if (this.lastToast != null) {
				this.lastToast.cancel();
			}
			this.lastToast = Toast.makeText(context, text, duration);
			this.lastToast.show();
		}
	}

	/**
	 * The JPEG or YUV loop is picked once at start, so a change to the YUV setting applies from
	 * the next start.
	 */
	private class RapidThread extends Thread {
		public void run() {
			if (!(Setting.enableAutoShotYuvMode(getContext()))) {
				while (!(isInterrupted())) {
					if (changed) {
						onShot();
					}
				}
			} else {
				while (!(isInterrupted())) {
					if (changed) {
						onSaveYuv();
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(tag, "onDestroy");
		// Releases the camera if the surface callback has not done so already.
		cameraRelease();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Shows settings the user may have changed on the Setting screen before coming back.
		setAutoFocusBtnImage(Setting.enableAutoFocus(this) ? R.drawable.af_on
				: R.drawable.af_off);
		setAutoShotBtnImage(Setting.enableAutoShot(this) ? R.drawable.as_on
				: R.drawable.as_off);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setAutoFocusBtnImage(Setting.enableAutoFocus(this) ? R.drawable.af_on
				: R.drawable.af_off);
		setAutoShotBtnImage(Setting.enableAutoShot(this) ? R.drawable.as_on
				: R.drawable.as_off);
	}

}
