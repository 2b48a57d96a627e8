/*
 * Declares the static native entry points behind Processor: create and free a native object, one
 * call per Processor operation, and three integer getters. Each operation takes the native
 * object's address first and the Java wrapper second. Calls that take a pool also pass the pool's
 * native address followed by the pool object. The class is package-private, so only code in this
 * package can call these methods directly. The static block loads both native libraries when the
 * class is first initialized.
 */
package com.bravivan.cvcamera.jni;

import com.opencv.jni.image_pool;

class cvcameraJNI {
  /**
   * Returns the address of a newly created native object. Processor stores it as its handle.
   */
  public final static native long new_Processor();

  /**
   * Frees the native object at jarg1. Processor calls this only for an address it owns, and clears
   * ownership first.
   */
  public final static native void delete_Processor(long jarg1);

  /**
   * jarg1 is the processor address and jarg1_ its wrapper. jarg3 is the pool address from
   * image_pool.getCPtr, and pool_ is the pool object.
   */
  public final static native void Processor_detectAndDrawFeatures(long jarg1, Processor jarg1_, int jarg2, long jarg3, image_pool pool_, int jarg4);
  public final static native boolean Processor_detectAndDrawChessboard(long jarg1, Processor jarg1_, int jarg2, long jarg3, image_pool pool_);
  public final static native void Processor_resetChess(long jarg1, Processor jarg1_);
  public final static native int Processor_getNumberDetectedChessboards(long jarg1, Processor jarg1_);
  public final static native void Processor_calibrate(long jarg1, Processor jarg1_, String filename);
  public final static native void Processor_drawText(long jarg1, Processor jarg1_, int jarg2, long  jarg3, image_pool pool_,String message);

  public final static native void Processor_opticalFlowInit(long jarg1, Processor jarg1_,long jarg3, image_pool pool_, int img_w,int img_h);
  public final static native void Processor_opticalFlow(long jarg1, Processor jarg1_,long jarg3, image_pool pool_,int img_w,int img_h,int[] capture,int[] distx,int[] disty);
  
  
  public final static native void Processor_saveImage(long jarg1, Processor jarg1_,int input_idx, long jarg3, image_pool pool_,byte[] BYTE);

  
  public final static native void Processor_captureImage(long jarg1, Processor jarg1_,int input_idx, long jarg3, image_pool pool_,int output_idx);
  
  public final static native void Processor_setSphericalCoord(long jarg1, Processor jarg1_,float f,float s, int img_w,int img_h);
  public final static native void Processor_getSphericalImage(long jarg1, Processor jarg1_,byte[] output, int img_w,int img_h);
  public final static native void Processor_makePanorama1(long jarg1, Processor jarg1_,byte[] img1c,byte[] img2c,int img_w,int img_h,int img_w2,int img_h2,long jarg3, image_pool pool_,int[] width,int[] height);
  public final static native void Processor_makePanorama2(long jarg1, Processor jarg1_,byte[] img1c,long jarg3, image_pool pool_,int width,int height);

  
  public final static native void Processor_makePanoUseOpticalFlow1(long jarg1, Processor jarg1_,byte[] img1c,byte[] img2c,final int index1,int index2,int img_w,int img_h,int img_w2,int img_h2,int[] width,int[] height);
  public final static native void Processor_makePanoUseOpticalFlow2(long jarg1, Processor jarg1_,byte[] img1c,int width,int height);
  
  
 
  
  
  /**
   * Each call asks the native library for the value again, because nothing here caches it.
   */
  public final static native int DETECT_FAST_get();
  public final static native int DETECT_STAR_get();
  public final static native int DETECT_SURF_get();

  
  
  
  static {
    // Runs once, before any native method here can be used. If a library is missing, class
    // initialization fails. The class is then unusable, and later uses throw NoClassDefFoundError.
    System.loadLibrary("android-opencv");
    System.loadLibrary("cvcamera");
  }
}
