package jp.ixtania.android.toycamera;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric from its launcher entry (README: mvn test -Dtest=Start): the
 * surface gets ready and the camera delivers preview frames for twelve seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		ToyCamera activity = Phone.launch().get();
		System.out.println("started " + activity.getComponentName().flattenToShortString());
		Phone.surfaceReady(activity);
		Camera camera = Phone.camera(activity);
		Camera.Parameters parameters = camera.getParameters();
		System.out.println("camera open, previewing " + shadowOf(camera).isPreviewing() + " at "
				+ parameters.getPreviewSize().width + "x" + parameters.getPreviewSize().height
				+ ", effect " + parameters.get("effect"));
		for (int tenth = 0; tenth < 120; tenth++) {
			shadowOf(camera).invokePreviewCallback(Phone.RED);
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("120 preview frames delivered; ad's place "
				+ (activity.findViewById(R.id.ad).getVisibility() == View.GONE ? "hidden" : "shown"));
	}

}
