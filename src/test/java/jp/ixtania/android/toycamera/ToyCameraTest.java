/*
 * Drives the camera activity through Robolectric. Before each test it launches the app's launcher
 * entry, points photo saving at a temporary folder, makes the surface ready so a camera is opened,
 * and feeds one red preview frame. Tests then press buttons, touch switches, pick menu items or
 * take the surface away, and check the views, camera parameters, saved files, toasts and the
 * recorder's scan list. Phone.waitUntil runs the UI thread's posted work until a result appears,
 * and Phone.joinBursts waits for the burst threads to end.
 */
package jp.ixtania.android.toycamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToyCameraTest {

	/**
	 * A fresh empty folder for each test, so file counts start at zero.
	 */
	@Rule
	public final TemporaryFolder photos = new TemporaryFolder();

	/**
	 * Kept so tests can drive this activity's lifecycle: pause, stop, restart, resume and destroy.
	 */
	private ActivityController<ToyCamera> controller;

	private ToyCamera activity;

	/**
	 * The camera opened by the first surfaceReady; tests that reopen it fetch the new one with
	 * Phone.camera.
	 */
	private Camera camera;

	@Before
	public void startFromLauncher() throws Exception {
		controller = Phone.launch();
		activity = controller.get();
		Setting.setPhotoSaveDirectory(activity, photos.getRoot().getPath());
		// The camera field is still null after launch and is only set once the surface callbacks
		// have run.
		assertNull(Phone.camera(activity));
		Phone.surfaceReady(activity);
		camera = Phone.camera(activity);
		// One frame gives the activity a latest frame, so a shutter press in a test has something
		// to save.
		shadowOf(camera).invokePreviewCallback(Phone.RED);
	}

	@Test
	public void startShowsTheScreenAndPreviewsWithTheChosenEffect() throws Exception {
		for (int id : new int[] { R.id.SurfaceViewCamera, R.id.BtnShot, R.id.BtnFocus,
				R.id.BtnAutoFocus, R.id.BtnAutoShot }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		assertPicture(R.drawable.af_off, R.id.BtnAutoFocus);
		assertPicture(R.drawable.as_off, R.id.BtnAutoShot);
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(ToyCamera.EFFECT_NONE, camera.getParameters().get("effect"));

		View ad = activity.findViewById(R.id.ad);
		assertEquals(View.VISIBLE, ad.getVisibility());
		// The ad's place starts visible and must turn GONE within waitUntil's fifteen seconds.
		Phone.waitUntil(() -> ad.getVisibility() == View.GONE);
	}

	@Test
	public void shutterSavesTheLatestFrameAsJpegAndTellsTheMediaScanner() throws Exception {
		// With the recorder under "media", assertShot can wait for each saved path to reach its
		// scan list.
		Robolectric.setupContentProvider(MediaStoreRecorder.class, "media");
		assertShot(0xff0000);
		// This frame is expected to save as blue, so the second shot must come from the newer
		// frame, not the setup's red one.
		shadowOf(camera).invokePreviewCallback(Phone.frame(41, 240, 110));
		assertShot(0x0000ff);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("save\n" + photos.getRoot()));
	}

	@Test
	public void shutterBeforeTheFirstFrameSavesNothingAndComesBackOn() throws Exception {
		// A second activity that gets a surface but, unlike the one from setup, no preview frame.
		ToyCamera fresh = Phone.launch().get();
		Phone.surfaceReady(fresh);
		View shutter = fresh.findViewById(R.id.BtnShot);
		shutter.performClick();
		// The shutter comes back on even with nothing to save, and the folder stays empty.
		Phone.waitUntil(shutter::isEnabled);
		assertEquals(0, photos.getRoot().list().length);
	}

	@Test
	public void shotIsSilentInSilentModeAndWaitsForTheFocusWithAutoFocus() throws Exception {
		// Silent mode is read from the default preferences; the toast count checked below must
		// stay zero.
		preferences().edit().putBoolean("is_silent_mode", true).commit();
		Setting.setAutoFocus(activity, true);
		View shutter = activity.findViewById(R.id.BtnShot);
		shutter.performClick();
		assertFalse(shutter.isEnabled());
		// With auto focus on, the shot first asks the camera to focus and saves nothing until the
		// focus callback arrives.
		Phone.waitUntil(() -> shadowOf(camera).hasRequestedAutoFocus());
		assertEquals(0, photos.getRoot().list().length);

		// Reporting a successful focus lets the waiting shot go on: one photo is saved and the
		// shutter is enabled again.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		Phone.waitUntil(shutter::isEnabled);
		assertEquals(1, photos.getRoot().list().length);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void burstShootsJpegsOrYuvFramesUntilTheShutterStopsIt() throws Exception {
		// With auto shot on, the shutter starts a burst instead of a single shot; this first burst
		// writes JPEGs into the temporary folder.
		Setting.setAutoShot(activity, true);
		burst(() -> photos.getRoot().list().length > 0);

		// YUV mode writes raw frames into ToyCamera.YUV_SAVE_DIR_PATH, outside the temporary
		// folder, so names already there are remembered and only new ones are checked and deleted.
		preferences().edit().putBoolean("auto_shot_yuv_mode_enabled", true).commit();
		File yuvFolder = new File(ToyCamera.YUV_SAVE_DIR_PATH);
		List<String> before = yuvFolder.exists() ? Arrays.asList(yuvFolder.list()) : new ArrayList<>();
		FilenameFilter written = (folder, name) -> !before.contains(name);
		try {
			burst(() -> yuvFolder.exists() && yuvFolder.list().length > before.size());
			// A new file is named by its timestamp and the 640x480 size, and holds the setup's red
			// frame bytes unchanged.
			File frame = yuvFolder.listFiles(written)[0];
			assertTrue(frame.getName().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d-\\d{3} 640x480\\.yuv"));
			assertArrayEquals(Phone.RED, Files.readAllBytes(frame.toPath()));
		} finally {
			// Runs even when an assertion fails, removing only the frames this test wrote.
			for (File frame : yuvFolder.listFiles(written)) {
				frame.delete();
			}
		}
	}

	/**
	 * Starts a burst, checks the stop picture and the start toast, waits for saved to hold, then
	 * presses again and waits for the burst threads to end.
	 */
	private void burst(BooleanSupplier saved) throws Exception {
		ImageButton shutter = activity.findViewById(R.id.BtnShot);
		shutter.performClick();
		assertPicture(R.drawable.btn_ic_camera_shutter_stop, R.id.BtnShot);
		assertEquals("Start automatic shooting", ShadowToast.getTextOfLatestToast());
		Phone.waitUntil(saved);
		shutter.performClick();
		assertPicture(R.drawable.btn_ic_camera_shutter, R.id.BtnShot);
		Phone.joinBursts();
	}

	@Test
	public void focusButtonMakesTheCameraFocus() {
		activity.findViewById(R.id.BtnFocus).performClick();
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
	}

	@Test
	public void chosenEffectGoesToTheCameraAndToTheReopenedOne() {
		View effect = activity.findViewById(R.id.BtnEffect);
		// The effect button is hidden, yet performClick still opens the effect dialog, whose item
		// 3 is expected to be the mono effect.
		assertEquals(View.GONE, effect.getVisibility());
		effect.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(9, dialog.getListView().getCount());
		shadowOf(dialog).clickOnItem(3);
		assertEquals(ToyCamera.EFFECT_MONO, camera.getParameters().get("effect"));
		assertEquals(ToyCamera.EFFECT_MONO, ShadowToast.getTextOfLatestToast());

		// Robolectric's cameras share their parameters; a phone's reopened camera has no effect.
		Camera.Parameters reset = camera.getParameters();
		// Clearing the effect means the check below passes only if the activity sets the chosen
		// effect again on the new camera.
		reset.set("effect", ToyCamera.EFFECT_NONE);
		camera.setParameters(reset);
		// A second surface change releases the old camera and opens another.
		Phone.surfaceReady(activity);
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(ToyCamera.EFFECT_MONO, Phone.camera(activity).getParameters().get("effect"));
	}

	@Test
	public void switchesShowPressAndFlipOnReleaseAndAutoShotOffStopsABurst() throws Exception {
		// ACTION_DOWN shows the press picture; the switch flips and its setting is stored on
		// ACTION_UP.
		touch(R.id.BtnAutoFocus, MotionEvent.ACTION_DOWN);
		assertPicture(R.drawable.af_press, R.id.BtnAutoFocus);
		touch(R.id.BtnAutoFocus, MotionEvent.ACTION_UP);
		assertPicture(R.drawable.af_on, R.id.BtnAutoFocus);
		assertTrue(Setting.enableAutoFocus(activity));

		touch(R.id.BtnAutoShot, MotionEvent.ACTION_DOWN);
		assertPicture(R.drawable.as_press, R.id.BtnAutoShot);
		touch(R.id.BtnAutoShot, MotionEvent.ACTION_UP);
		assertPicture(R.drawable.as_on, R.id.BtnAutoShot);
		// With auto shot on, this press starts a burst, shown by the stop picture.
		activity.findViewById(R.id.BtnShot).performClick();
		assertPicture(R.drawable.btn_ic_camera_shutter_stop, R.id.BtnShot);

		// Turning auto shot off must also stop the running burst and restore the shutter picture.
		touch(R.id.BtnAutoShot, MotionEvent.ACTION_UP);
		assertPicture(R.drawable.as_off, R.id.BtnAutoShot);
		assertFalse(Setting.enableAutoShot(activity));
		assertPicture(R.drawable.btn_ic_camera_shutter, R.id.BtnShot);
		Phone.joinBursts();
	}

	@Test
	public void menuOpensTheStoreAndTheSettingsThatTheCameraThenFollows() throws Exception {
		activity.onOptionsItemSelected(menuItem(R.string.menu_donate));
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://search?q=pname:jp.ixtania.android.toycameraex"),
				store.getData());

		activity.onOptionsItemSelected(menuItem(R.string.menu_setting));
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Setting.class.getName(), settings.getComponent().getClassName());
		// The camera screen is paused and stopped, as when the settings screen covers it.
		controller.pause().stop();
		Setting screen = Robolectric.buildActivity(Setting.class, settings).setup().get();
		ListView list = screen.getListView();
		CheckBoxPreference autoFocus = (CheckBoxPreference) screen.findPreference("auto_focus_enabled");
		// Clicking the row at the preference's order toggles it, and the camera screen reads the
		// stored value.
		list.performItemClick(null, autoFocus.getOrder(), 0);
		assertTrue(autoFocus.isChecked());
		assertTrue(Setting.enableAutoFocus(activity));

		// Restarting and resuming makes the camera screen read the setting again and show the auto
		// focus switch on.
		controller.restart().resume();
		assertPicture(R.drawable.af_on, R.id.BtnAutoFocus);
	}

	@Test
	public void surfaceGoneOrScreenDestroyedReleasesTheCameraAndStopsTheBurst() throws Exception {
		Setting.setAutoShot(activity, true);
		activity.findViewById(R.id.BtnShot).performClick();
		FakeSurfaceHolder holder = Phone.holder(activity);
		// Only surfaceDestroyed is sent to each callback, as when the surface goes away.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
		assertTrue(shadowOf(camera).isReleased());
		assertPicture(R.drawable.btn_ic_camera_shutter, R.id.BtnShot);
		Phone.joinBursts();

		// The surface comes back, a new camera is opened, and destroying the screen must release
		// that one too.
		Phone.surfaceReady(activity);
		Camera reopened = Phone.camera(activity);
		controller.pause().stop().destroy();
		assertTrue(shadowOf(reopened).isReleased());
	}

	/**
	 * Shoots once and checks the newest JPEG: its timestamped name, its 640x480 size, each colour
	 * channel of the centre pixel within 24 of colour, and that its path reached the scan list.
	 */
	private void assertShot(int colour) throws Exception {
		View shutter = activity.findViewById(R.id.BtnShot);
		shutter.performClick();
		assertFalse(shutter.isEnabled());
		Phone.waitUntil(shutter::isEnabled);
		String[] names = photos.getRoot().list();
		// Timestamped names sort by time, so the last one is the latest photo.
		Arrays.sort(names);
		File photo = new File(photos.getRoot(), names[names.length - 1]);
		assertTrue(photo.getName().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d-\\d{3}\\.jpg"));
		BufferedImage image = ImageIO.read(photo);
		assertEquals(640, image.getWidth());
		assertEquals(480, image.getHeight());
		int rgb = image.getRGB(320, 240);
		// Shifts 0, 8 and 16 pick blue, green and red; for the colour 0xff0000, a pixel of
		// 0xf01008 gives differences 8, 16 and 15, all passing.
		for (int shift = 0; shift <= 16; shift += 8) {
			int difference = (rgb >> shift & 0xff) - (colour >> shift & 0xff);
			assertTrue(Integer.toHexString(rgb), Math.abs(difference) < 25);
		}
		Phone.waitUntil(() -> MediaStoreRecorder.scanned.contains(photo.getPath()));
	}

	/**
	 * Sends one event of the given action at 0,0, so tests can send DOWN and UP separately.
	 */
	private void touch(int id, int action) {
		activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/**
	 * Builds the options menu afresh and finds the item by its shown title, failing the test if
	 * none matches.
	 */
	private MenuItem menuItem(int title) {
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals(activity.getString(title))) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError("no menu item " + activity.getString(title));
	}

	/**
	 * Compares the resource id that the button's current drawable was created from.
	 */
	private void assertPicture(int drawable, int button) {
		ImageButton view = activity.findViewById(button);
		assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
	}

	private SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}

}
