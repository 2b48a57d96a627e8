/*
 * Drives the camera screen end to end under Robolectric at an 800×480 dp landscape size. Each test
 * starts CVCamera from the home screen's first row with an orientation sensor registered. It feeds
 * Scene frames through the shadow camera's preview callback and orientation events through the
 * shadow sensor manager, idling the main looper so posted work runs. The toast text counts
 * captures, and the result JPEG in the temp folder is checked against the scene itself.
 */
package com.bravivan.cvcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.opencv.R;
import com.opencv.camera.NativePreviewer;
import com.raldefen.android.fotolrcs.constant.PanoConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp")
public class PanoramaTest {
	private final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.SENSOR_SERVICE);
	private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
	private ActivityController<CVCamera> controller;
	private CVCamera camera;

	@Before
	public void startCameraFromHome() {
		// Added before the home screen and camera activity are built, so the sensor is already
		// present when they are created.
		shadowOf(sensors).addSensor(orientation);
		PanoCameraHomeActivity home = Robolectric.setupActivity(PanoCameraHomeActivity.class);
		((ViewGroup) ((ViewGroup) home.findViewById(R.id.panomain_layout_midbar)).getChildAt(0))
				.getChildAt(0).performClick();
		Intent start = shadowOf(home).getNextStartedActivity();
		controller = Robolectric.buildActivity(CVCamera.class, start).setup();
		camera = controller.get();
	}

	private <T extends View> T find(View view, Class<T> type) {
		// Searches depth-first in child order and matches the exact class only, so subclasses of
		// type are passed over; returns null when none is found.
		if (view.getClass() == type) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private Camera device() {
		// Reads the NativePreviewer's private mCamera field by reflection, so renaming that field
		// breaks every helper that feeds frames.
		return ReflectionHelpers.getField(find(camera.getWindow().getDecorView(), NativePreviewer.class), "mCamera");
	}

	private void frame(int left) {
		shadowOf(device()).invokePreviewCallback(Scene.frame(left));
	}

	private void hold(float level, float upright) {
		// Azimuth stays 0; level goes into values[1] and upright into values[2], the orientation
		// sensor's pitch and roll slots.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(orientation).setValues(new float[] { 0, level, upright }).build());
	}

	/** The phone held upright and level long enough for the screen to take it. */
	private void holdUpright() throws InterruptedException {
		hold(0, 90);
		// A real sleep, not a looper idle, so the two events are apart in wall-clock time.
		Thread.sleep(30);
		hold(0, 90);
	}

	private static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	private void clickShutter() {
		find(camera.getWindow().getDecorView(), ImageButton.class).performClick();
		// Idles 20 ms so that work the click posted to the main looper has run.
		idle(20);
	}

	/** Upright and level at the view left, the shutter, then the first capture. */
	private void startPanorama(int left) throws InterruptedException {
		holdUpright();
		frame(left);
		clickShutter();
		idle(2000); // the capture animation, then the panorama starts
		// The first capture's toast is checked only after these two frames.
		frame(left);
		frame(left);
		assertEquals("Image captured: 1", ShadowToast.getTextOfLatestToast());
	}

	/** Pans right from the view at left until the toast counts the given capture; returns the view. */
	private int panUntil(int left, String capture) {
		// The loop has no cap of its own and ends only when the toast names the capture. Each pass
		// pans 8 columns and sends one frame, one upright event and a 40 ms idle. The scene only
		// reaches column 1360 as a view start.
		while (!ShadowToast.getTextOfLatestToast().endsWith(capture)) {
			left += 8;
			frame(left);
			hold(0, 90);
			idle(40);
		}
		return left;
	}

	/** The result JPEG shows the scene from column from, with views panned up to column to. */
	private void assertStitched(int from, int to) {
		Intent next = shadowOf(camera).getNextStartedActivity();
		assertEquals(PhotoPreviewActivity.class.getName(), next.getComponent().getClassName());
		File result = new File(PanoConstant.SDCARD_TEMP_FOLDER_NAME + PanoConstant.PHOTO_RESULT);
		Bitmap pano = BitmapFactory.decodeFile(result.getPath());
		// Width bounds: for from 0 and to 240, the panorama must be wider than 640 and at most 880
		// columns.
		assertTrue(pano.getWidth() > Scene.FRAME_W);
		assertTrue(pano.getWidth() <= to - from + Scene.FRAME_W);
		long error = 0, samples = 0;
		// Samples every 8th pixel, 4 in from each edge, comparing pano column x with scene column
		// from + x, so any offset in the stitch shows up as error.
		for (int y = 4; y < Scene.FRAME_H - 4; y += 8) {
			for (int x = 4; x < pano.getWidth() - 4; x += 8) {
				int a = pano.getPixel(x, y), b = Scene.pixel(from + x, y);
				// Shifts 0, 8 and 16 take the blue, green and red bytes; the mean over them must
				// stay under 12 to allow for JPEG loss.
				for (int shift = 0; shift <= 16; shift += 8) {
					error += Math.abs(((a >> shift) & 0xff) - ((b >> shift) & 0xff));
				}
				samples += 3;
			}
		}
		assertTrue("mean error " + error / samples, error / samples < 12);
	}

	/** A panorama from the view at from: three captures, the shutter, then the stitched result. */
	private void shootPanorama(int from) throws InterruptedException {
		startPanorama(from);
		int left = panUntil(from, "3");
		clickShutter();
		// One more frame at the last panned column before the result is checked.
		frame(left);
		assertStitched(from, left);
	}

	@Test
	public void pannedFramesAreCapturedStitchedAndPreviewed() throws Exception {
		shootPanorama(0);
	}

	@Test
	public void leavingMidPanoramaAndComingBackStartsAFreshOne() throws Exception {
		startPanorama(0);
		panUntil(0, "2");
		controller.pause().stop().restart().resume();
		idle(10);
		View screen = camera.getWindow().getDecorView(); // the compass among it still draws
		// Draws the whole screen into a bitmap after coming back, so any exception thrown while
		// drawing fails the test.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		// Starting at column 400 means a capture left over from the panorama at 0 would misalign
		// the stitch and fail the error check.
		shootPanorama(400);
	}

	@Test
	public void leavingWhileStitchingStillShowsTheResult() throws Exception {
		startPanorama(0);
		int left = panUntil(0, "3");
		clickShutter();
		// The camera library hands frames to the callbacks on a thread of its own.
		Camera device = device();
		byte[] last = Scene.frame(left);
		AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		// Delivers the last frame off the main thread and keeps any exception it throws for the
		// check below.
		Thread frames = new Thread(() -> shadowOf(device).invokePreviewCallback(last));
		frames.setUncaughtExceptionHandler((thread, e) -> failure.set(e));
		frames.start();
		CVCamera.PanoramaProcessor stitcher = (CVCamera.PanoramaProcessor) camera.defaultcallbackstack.getFirst();
		// Busy-waits until the stitcher reports saved or the frame thread ends, so pause lands
		// while the stitch may still be running.
		while (!stitcher.saved && frames.isAlive()) {
			Thread.sleep(1);
		}
		controller.pause();
		frames.join();
		idle(10);
		assertNull(failure.get());
		assertStitched(0, left);
	}

	@Test
	public void shutterWaitsForTheCameraToBeUprightAndLevel() throws Exception {
		// Tilted (upright 40): the note asks for the camera to be held vertical, and the shutter
		// starts nothing, as the missing toast shows.
		hold(0, 40);
		Thread.sleep(30);
		hold(20, 40);
		TextView note = find(camera.getWindow().getDecorView(), TextView.class);
		assertEquals(View.VISIBLE, note.getVisibility());
		assertEquals(camera.getString(R.string.hold_camera_vertical), note.getText().toString());
		frame(0);
		clickShutter();
		idle(2000);
		frame(0);
		frame(0);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		holdUpright();
		assertEquals(View.GONE, note.getVisibility());
		// Upright but not level (level 20) also blocks the capture.
		hold(20, 90);
		Thread.sleep(30);
		hold(20, 90);
		clickShutter();
		idle(2000);
		frame(0);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void compensationLocksTheCameraWhenItCan() {
		Button compensation = find(camera.getWindow().getDecorView(), Button.class);
		compensation.performClick();
		// The shadow camera advertises no exposure or white-balance lock by default, so the first
		// click reports operate_fail.
		assertEquals(camera.getString(R.string.operate_fail), ShadowToast.getTextOfLatestToast());

		Camera.Parameters parameters = device().getParameters();
		parameters.set("auto-exposure-lock-supported", "true");
		parameters.set("auto-whitebalance-lock-supported", "true");
		device().setParameters(parameters);
		ShadowToast.reset();
		compensation.performClick();
		assertTrue(device().getParameters().getAutoExposureLock());
		assertTrue(device().getParameters().getAutoWhiteBalanceLock());
		compensation.performClick();
		assertFalse(device().getParameters().getAutoExposureLock());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backAsksBeforeLeaving() {
		// onKeyDown returns false, and the exit dialog is shown instead of leaving.
		assertFalse(camera.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(camera.getString(R.string.exit_app_pano_msg), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(10);
		assertFalse(dialog.isShowing());
		assertFalse(camera.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		camera.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		// Confirming starts the home screen and kills the process.
		assertTrue(shadowOf(camera).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
