/*
 * Steps an ImageView through eight drawables, one every FRAME_TIME ms, on the handler of the
 * thread that built the view. It then casts the context to AnimationCallback and calls
 * animationFinished. startAnimation and stopAnimation both cancel the pending step first, so only
 * one chain of steps is ever queued.
 */
package com.bravivan.cvcamera.widget;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.opencv.R;

/**
 * The capture animation over the compass frame: plays p1 to p8 once, then tells its context, an
 * AnimationCallback, that it has finished.
 */
public class ProgressImageView extends ImageView {

	private static final int[] FRAMES = new int[] { R.drawable.p1, R.drawable.p2, R.drawable.p3,
			R.drawable.p4, R.drawable.p5, R.drawable.p6, R.drawable.p7, R.drawable.p8 };
	/** Time each frame stays on screen, in milliseconds. */
	private static final int FRAME_TIME = 100;

	/** True from startAnimation until the animation is over. */
	public boolean bAnimation = false;

	private final Handler handler = new Handler();
	private int frame;

	/**
	 * Frame 0 shows at once and the finish call comes after 8 × 100 = 800 ms; a context that does
	 * not implement AnimationCallback makes the cast throw.
	 */
	private final Runnable nextFrame = new Runnable() {
		public void run() {
			if (frame < FRAMES.length) {
				setImageResource(FRAMES[frame++]);
				handler.postDelayed(this, FRAME_TIME);
			} else {
				((AnimationCallback) getContext()).animationFinished();
			}
		}
	};

	public ProgressImageView(Context context) {
		super(context);
	}

	public void startAnimation() {
		handler.removeCallbacks(nextFrame);
		bAnimation = true;
		frame = 0;
		handler.post(nextFrame);
	}

	public void stopAnimation() {
		handler.removeCallbacks(nextFrame);
		bAnimation = false;
		setImageDrawable(null);
	}

	public void dispose() {
		stopAnimation();
	}
}
