/*
 * Robolectric tests of PhotoPreviewActivity, which shows the stitched result from the temp folder.
 * writeAResult puts a 300×100 blue JPEG at that path before each test. A test that wants no
 * result, or a failing copy, deletes the file itself. drawImage runs a draw pass on the image
 * view, to catch failures while the screen is paused or covered.
 */
package com.bravivan.cvcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.opencv.R;
import com.raldefen.android.fotolrcs.constant.PanoConstant;
import com.solvalix.lib.sharekit.activity.SKMainActivity;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
	/**
	 * The same path PanoramaTest reads the camera's result from.
	 */
	private final File result = new File(PanoConstant.SDCARD_TEMP_FOLDER_NAME + PanoConstant.PHOTO_RESULT);

	@Before
	public void writeAResult() throws Exception {
		// mkdirs lets the first run write into a temp folder that does not exist yet.
		result.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(result);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	private Dialog openSaveDialog(PhotoPreviewActivity preview) {
		preview.findViewById(R.id.pano_button_previewsave).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** The preview's image drawn as the screen redraws it. */
	private ImageViewTouch drawImage(PhotoPreviewActivity preview) {
		// The zoomable image is the first child of pano_layout_wrapimg; any canvas size works,
		// since only the draw pass is tested.
		ImageViewTouch image = (ImageViewTouch) ((ViewGroup) preview.findViewById(R.id.pano_layout_wrapimg)).getChildAt(0);
		image.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		return image;
	}

	@Test
	public void showsTheResultFittedAndGoesBack() {
		PhotoPreviewActivity preview = Robolectric.setupActivity(PhotoPreviewActivity.class);
		ViewGroup wrap = (ViewGroup) preview.findViewById(R.id.pano_layout_wrapimg);
		ImageViewTouch image = (ImageViewTouch) wrap.getChildAt(0);
		assertEquals(300, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		float[] matrix = new float[9];
		image.getImageMatrix().getValues(matrix);
		// matrix[0] is the x scale: the 300-pixel image is fitted to the view's width, so a
		// 480-pixel view gives 1.6.
		assertEquals(image.getWidth() / 300f, matrix[0], 0.01f);
		assertEquals(View.GONE, preview.findViewById(R.id.pano_button_previewedit).getVisibility());
		preview.findViewById(R.id.pano_button_previewback).performClick();
		assertTrue(preview.isFinishing());
	}

	@Test
	public void redrawsWhilePausedUnderAnotherScreenAndShowsTheResultAgain() {
		ActivityController<PhotoPreviewActivity> controller = Robolectric.buildActivity(PhotoPreviewActivity.class).setup();
		// Draws while paused, then checks that the bitmap is still the full 300-pixel result after
		// resume.
		controller.pause();
		drawImage(controller.get());
		controller.resume();
		assertEquals(300, ((BitmapDrawable) drawImage(controller.get()).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void closesWithoutAResult() {
		result.delete();
		// Without the result file, the preview finishes at once.
		assertTrue(Robolectric.setupActivity(PhotoPreviewActivity.class).isFinishing());
	}

	@Test
	public void saveCopiesTheResultIntoThePhotoFolder() throws Exception {
		Dialog dialog = openSaveDialog(Robolectric.setupActivity(PhotoPreviewActivity.class));
		dialog.findViewById(R.id.multilensdialog_button_save).performClick();
		String toast = ShadowToast.getTextOfLatestToast();
		String success = "Picture saved: ";
		// The toast carries the saved path after the prefix. The copy must sit under
		// SDCARD_FOLDER_NAME, end in .jpg, match the result byte for byte and be handed to the
		// media scanner.
		assertTrue(toast.startsWith(success + PanoConstant.SDCARD_FOLDER_NAME));
		File saved = new File(toast.substring(success.length()));
		assertTrue(saved.getName().endsWith(".jpg"));
		assertArrayEquals(Files.readAllBytes(result.toPath()), Files.readAllBytes(saved.toPath()));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
	}

	@Test
	public void saveSaysSoWhenTheCopyFails() {
		Dialog dialog = openSaveDialog(Robolectric.setupActivity(PhotoPreviewActivity.class));
		// Deleted after the dialog opened, so the preview has loaded but the copy has no source.
		result.delete();
		dialog.findViewById(R.id.multilensdialog_button_save).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Picture not saved: "));
	}

	@Test
	public void shareHandsTheResultToTheShareSheet() {
		ActivityController<PhotoPreviewActivity> controller = Robolectric.buildActivity(PhotoPreviewActivity.class).setup();
		PhotoPreviewActivity preview = controller.get();
		Dialog dialog = openSaveDialog(preview);
		dialog.findViewById(R.id.multilensdialog_button_sharesns).performClick();
		// Choosing share dismisses the dialog.
		assertFalse(dialog.isShowing());
		controller.pause(); // the share sheet covers part of the preview
		drawImage(preview);
		Intent share = shadowOf(preview).getNextStartedActivity();
		assertEquals(SKMainActivity.class.getName(), share.getComponent().getClassName());
		// The share screen gets the result as a file URI in EXTRA_STREAM. It passes the URI on
		// inside a chooser wrapping an image/jpeg SEND, then finishes.
		assertEquals(Uri.fromFile(result), share.getParcelableExtra(Intent.EXTRA_STREAM));

		SKMainActivity kit = Robolectric.buildActivity(SKMainActivity.class, share).setup().get();
		Intent chooser = shadowOf(kit).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.fromFile(result), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(kit.isFinishing());
	}

	@Test
	public void cancelClosesTheDialog() {
		PhotoPreviewActivity preview = Robolectric.setupActivity(PhotoPreviewActivity.class);
		Dialog dialog = openSaveDialog(preview);
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.multilensdialog_button_cancel).performClick();
		// Idles so that any dismiss work queued on the main looper has run.
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertFalse(preview.isFinishing());
	}
}
