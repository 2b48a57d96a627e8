// Stand-in for OpenCV for Android's NativeProcessor: hands each preview frame, once it is in the
// image pool, to the callbacks of a stack in order. Like the library's, stop() returns only once a
// frame still in the callbacks is done.
package com.opencv.camera;

import com.opencv.jni.image_pool;

import java.util.List;

public class NativeProcessor {

	public interface PoolCallback {
		void process(int idx, image_pool pool, long timestamp, NativeProcessor nativeProcessor);
	}

	private boolean running;

	void start() {
		running = true;
	}

	synchronized void stop() {
		running = false;
	}

	/** Each callback of stack gets the frame in turn, until the processor is stopped. */
	synchronized void process(int idx, image_pool pool, long timestamp, List<PoolCallback> stack) {
		for (PoolCallback callback : stack) {
			if (!running) {
				return;
			}
			callback.process(idx, pool, timestamp, this);
		}
	}
}
