package jp.ixtania.android.toycamera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the phone's part for the start and the tests: the launcher starts the app's entry, the
 * surface gets ready and the camera delivers preview frames.
 */
final class Phone {

	/** A preview frame (640x480, NV21) of pure red. */
	static final byte[] RED = frame(81, 90, 240);

	@SuppressWarnings("unchecked")
	static ActivityController<ToyCamera> launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		Class<? extends Activity> entry = Class.forName(
				intent.getComponent().getClassName()).asSubclass(Activity.class);
		return (ActivityController<ToyCamera>) Robolectric.buildActivity(entry, intent).setup();
	}

	static FakeSurfaceHolder holder(Activity activity) {
		SurfaceView view = activity.findViewById(R.id.SurfaceViewCamera);
		return shadowOf(view).getFakeSurfaceHolder();
	}

	static void surfaceReady(Activity activity) {
		FakeSurfaceHolder holder = holder(activity);
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(PixelFormat.OPAQUE, 800, 480);
	}

	static Camera camera(ToyCamera activity) {
		return ReflectionHelpers.getField(activity, "camera");
	}

	/** A preview frame (640x480, NV21) of one colour. */
	static byte[] frame(int y, int u, int v) {
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, 0, 640 * 480, (byte) y);
		for (int i = 640 * 480; i < frame.length; i += 2) {
			frame[i] = (byte) v;
			frame[i + 1] = (byte) u;
		}
		return frame;
	}

	/** Runs the UI thread's posted work until done holds, for fifteen seconds at the most. */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Waits for the end of the burst threads that were told to stop, and checks that they ended. */
	static void joinBursts() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().endsWith("$RapidThread")) {
				thread.join(10000);
				assertFalse(thread.isAlive());
			}
		}
	}

	private Phone() {
	}

}
