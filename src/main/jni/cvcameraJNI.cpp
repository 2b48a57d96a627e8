// The JNI side of com.bravivan.cvcamera.jni.cvcameraJNI: the Processor functions that Java calls.
#include <jni.h>

#include "Processor.h"

#define JNI(name) Java_com_bravivan_cvcamera_jni_cvcameraJNI_##name

extern "C" {

JNIEXPORT jlong JNICALL JNI(new_1Processor)(JNIEnv *, jclass) {
  return (jlong) new Processor();
}

JNIEXPORT void JNICALL JNI(delete_1Processor)(JNIEnv *, jclass, jlong self) {
  delete (Processor *) self;
}

JNIEXPORT void JNICALL JNI(Processor_1opticalFlowInit)(JNIEnv *, jclass, jlong self, jobject,
                                                       jlong pool, jobject, jint w, jint h) {
  ((Processor *) self)->opticalFlowInit((image_pool *) pool, w, h);
}

JNIEXPORT void JNICALL JNI(Processor_1opticalFlow)(JNIEnv *env, jclass, jlong self, jobject,
                                                   jlong pool, jobject, jint w, jint h,
                                                   jintArray capture, jintArray distx,
                                                   jintArray disty) {
  int c = 0, x = 0, y = 0;
  ((Processor *) self)->opticalFlow((image_pool *) pool, w, h, &c, &x, &y);
  env->SetIntArrayRegion(distx, 0, 1, &x);
  env->SetIntArrayRegion(disty, 0, 1, &y);
}

JNIEXPORT void JNICALL JNI(Processor_1saveImage)(JNIEnv *env, jclass, jlong self, jobject,
                                                 jint idx, jlong pool, jobject, jbyteArray out) {
  jbyte *bytes = env->GetByteArrayElements(out, 0);
  ((Processor *) self)->saveImage(idx, (image_pool *) pool, (unsigned char *) bytes);
  env->ReleaseByteArrayElements(out, bytes, 0);
}

JNIEXPORT void JNICALL JNI(Processor_1makePanoUseOpticalFlow1)(
    JNIEnv *env, jclass, jlong self, jobject, jbyteArray img1, jbyteArray img2, jint index1,
    jint index2, jint w, jint h, jint w2, jint h2, jintArray width, jintArray height) {
  jbyte *a = env->GetByteArrayElements(img1, 0);
  jbyte *b = env->GetByteArrayElements(img2, 0);
  int pw = 0, ph = 0;
  ((Processor *) self)->makePanoUseOpticalFlow1((unsigned char *) a, (unsigned char *) b, index1,
                                                index2, w, h, w2, h2, &pw, &ph);
  env->ReleaseByteArrayElements(img1, a, JNI_ABORT);
  env->ReleaseByteArrayElements(img2, b, JNI_ABORT);
  env->SetIntArrayRegion(width, 0, 1, &pw);
  env->SetIntArrayRegion(height, 0, 1, &ph);
}

JNIEXPORT void JNICALL JNI(Processor_1makePanoUseOpticalFlow2)(JNIEnv *env, jclass, jlong self,
                                                               jobject, jbyteArray img, jint w,
                                                               jint h) {
  jbyte *bytes = env->GetByteArrayElements(img, 0);
  ((Processor *) self)->makePanoUseOpticalFlow2((unsigned char *) bytes, w, h);
  env->ReleaseByteArrayElements(img, bytes, 0);
}
}
