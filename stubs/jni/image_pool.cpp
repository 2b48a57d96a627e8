// Stand-in for OpenCV for Android's image pool (libandroid-opencv), with the JNI side of
// com.opencv.jni.image_pool.
#include "image_pool.h"

#include <jni.h>
#include <opencv2/imgproc.hpp>

cv::Mat image_pool::getImage(int idx) {
  std::map<int, cv::Mat>::iterator it = images.find(idx);
  return it == images.end() ? cv::Mat() : it->second;
}

void image_pool::addYUV(const unsigned char *data, int idx, int width, int height) {
  cv::Mat yuv(height * 3 / 2, width, CV_8UC1, const_cast<unsigned char *>(data));
  cv::cvtColor(yuv, images[idx], cv::COLOR_YUV2RGB_NV21);
}

extern "C" {

JNIEXPORT jlong JNICALL Java_com_opencv_jni_image_1pool_newPool(JNIEnv *, jclass) {
  return (jlong) new image_pool();
}

JNIEXPORT void JNICALL Java_com_opencv_jni_image_1pool_addYUV(JNIEnv *env, jclass, jlong pool,
                                                             jbyteArray data, jint idx,
                                                             jint width, jint height) {
  jbyte *bytes = env->GetByteArrayElements(data, 0);
  ((image_pool *) pool)->addYUV((unsigned char *) bytes, idx, width, height);
  env->ReleaseByteArrayElements(data, bytes, JNI_ABORT);
}
}
