// Stand-in for OpenCV for Android's NativePreviewer, the camera device's side: a SurfaceView on
// android.hardware.Camera whose preview frames go through the image pool to a callback stack.
package com.opencv.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.opencv.jni.image_pool;

import java.io.IOException;
import java.util.List;

public class NativePreviewer extends SurfaceView implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	/** True while the camera is open. */
	public boolean bcamera_ready = false;

	private final int width, height;
	private final image_pool pool = new image_pool();
	private final NativeProcessor processor = new NativeProcessor();
	private List<NativeProcessor.PoolCallback> callbackStack;
	private Camera mCamera;
	private boolean hasSurface;

	public NativePreviewer(Context context, int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
		getHolder().addCallback(this);
	}

	/** The stack is kept as given: callbacks added to it later get frames too. */
	public void addCallbackStack(List<NativeProcessor.PoolCallback> stack) {
		callbackStack = stack;
	}

	public void onResume() {
		mCamera = Camera.open();
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setPreviewSize(width, height);
		parameters.setPreviewFormat(ImageFormat.NV21);
		mCamera.setParameters(parameters);
		mCamera.setPreviewCallback(this);
		processor.start();
		bcamera_ready = true;
		if (hasSurface) {
			startPreview();
		}
	}

	public void onPause() {
		processor.stop();
		bcamera_ready = false;
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/** Locks auto exposure and white balance; false when the camera can't. */
	public boolean openCompensation() {
		return setLocks(true);
	}

	/** Unlocks auto exposure and white balance; false when the camera can't. */
	public boolean closeCompensation() {
		return setLocks(false);
	}

	private boolean setLocks(boolean lock) {
		if (mCamera == null) {
			return false;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		if (!parameters.isAutoExposureLockSupported()
				|| !parameters.isAutoWhiteBalanceLockSupported()) {
			return false;
		}
		parameters.setAutoExposureLock(lock);
		parameters.setAutoWhiteBalanceLock(lock);
		mCamera.setParameters(parameters);
		parameters = mCamera.getParameters();
		return parameters.getAutoExposureLock() == lock
				&& parameters.getAutoWhiteBalanceLock() == lock;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		pool.addYUVtoPool(data, 0, width, height);
		processor.process(0, pool, System.currentTimeMillis(), callbackStack);
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(getHolder());
			mCamera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}
}
