// Stand-in for the imagezoom library's ImageViewTouch (its served 2.x has neither the (Context)
// constructor nor setImageBitmapReset): an ImageView that fits its bitmap to the view and zooms
// with a pinch.
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ImageViewTouch extends ImageView {

	private final Matrix zoom = new Matrix();
	private final ScaleGestureDetector detector;

	public ImageViewTouch(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		detector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector d) {
						// No zoom limit here, unlike the library's min and max scale.
						zoom.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(),
								d.getFocusY());
						updateMatrix();
						return true;
					}
				});
	}

	/** Shows bitmap; with reset, fitted to the view and unzoomed. */
	public void setImageBitmapReset(Bitmap bitmap, boolean reset) {
		setImageBitmap(bitmap);
		if (reset) {
			zoom.reset();
		}
		updateMatrix();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		updateMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only pinches are handled here; the library's view also pans on a drag and zooms on a
		// double tap.
		return detector.onTouchEvent(event);
	}

	private void updateMatrix() {
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.setRectToRect(
				new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		matrix.postConcat(zoom);
		setImageMatrix(matrix);
	}
}
