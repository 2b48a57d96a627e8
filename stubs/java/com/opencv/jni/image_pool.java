// Stand-in for OpenCV for Android's image pool (android-opencv): the native frames that the
// cvcamera library reads through getCPtr. Its native side is stubs/jni.
package com.opencv.jni;

public class image_pool {

	static {
		System.loadLibrary("android-opencv");
	}

	private final long swigCPtr;

	public image_pool() {
		swigCPtr = newPool();
	}

	public static long getCPtr(image_pool obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	/** Keeps a camera frame (NV21, width x height) as RGB image idx. */
	public void addYUVtoPool(byte[] data, int idx, int width, int height) {
		addYUV(swigCPtr, data, idx, width, height);
	}

	private static native long newPool();

	private static native void addYUV(long pool, byte[] data, int idx, int width, int height);
}
