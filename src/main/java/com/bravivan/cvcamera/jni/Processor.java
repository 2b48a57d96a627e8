/*
 * Wraps one native processor object behind a Java handle that holds its address and a flag saying
 * whether this handle frees it. Every operation forwards to a static native method in cvcameraJNI,
 * passing the native address and this wrapper, and, where an image_pool is given, also the pool's
 * native address and the pool object. The no-argument constructor creates a native object that
 * this handle owns. delete frees it at most once, and finalize calls delete.
 */
package com.bravivan.cvcamera.jni;

import com.opencv.jni.image_pool;

public class Processor {
  /**
   * When true, delete frees the native object. It is cleared before the native free, so a repeated
   * delete never frees the object twice.
   */
  protected boolean swigCMemOwn;
  /**
   * Address of the native object. It is 0 after delete, and getCPtr also yields 0 for a null
   * wrapper.
   */
  private long     swigCPtr;

  /**
   * Wraps an existing native address. cMemoryOwn decides whether delete will free it or only
   * forget it.
   */
  public Processor(final long cPtr, final boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  public static long getCPtr(final Processor obj) {
    // A null wrapper maps to address 0, so native methods receive a zero pointer instead of a Java
    // null.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    // An owned native object that was never deleted is freed when the garbage collector finalizes
    // this wrapper.
    this.delete();
  }

  /**
   * Synchronized so that an explicit delete and a finalizer run cannot both pass the checks and
   * free the same address.
   */
  public synchronized void delete() {
    if (this.swigCPtr != 0) {
      if (this.swigCMemOwn) {
        this.swigCMemOwn = false;
        cvcameraJNI.delete_Processor(this.swigCPtr);
      }
      // The address is zeroed even when it is not owned, so later calls pass 0 to native code and
      // a second delete does nothing.
      this.swigCPtr = 0;
    }
  }

  public Processor() {
    // new_Processor returns the address of a freshly created native object, and true makes this
    // handle its owner.
    this(cvcameraJNI.new_Processor(), true);
  }

  public void detectAndDrawFeatures(final int idx,final image_pool pool,final int feature_type) {
    // The wrapper and the pool are passed as objects next to their raw addresses, so both stay
    // reachable while the native call runs.
    cvcameraJNI.Processor_detectAndDrawFeatures(this.swigCPtr, this,idx,image_pool.getCPtr(pool),pool,feature_type);
  }
  
  public boolean detectAndDrawChessboard(final int idx,final image_pool pool) {
    return cvcameraJNI.Processor_detectAndDrawChessboard(this.swigCPtr, this,idx,image_pool.getCPtr(pool),pool);
  }
  
  public void resetChess() {
      cvcameraJNI.Processor_resetChess(this.swigCPtr,this);
    }
  
  public int getNumberDetectedChessboards() {
      return cvcameraJNI.Processor_getNumberDetectedChessboards(this.swigCPtr,this);
    }
  
  public void calibrate(String filename) {
      cvcameraJNI.Processor_calibrate(this.swigCPtr,this,filename);
    }
  
  public void drawText(final int idx,final image_pool pool,String text) {
      cvcameraJNI.Processor_drawText(this.swigCPtr,this,idx,image_pool.getCPtr(pool),pool,text);
    }
  public void opticalFlowInit(final image_pool pool,final int img_w,final int img_h) {
      cvcameraJNI.Processor_opticalFlowInit(this.swigCPtr,this,image_pool.getCPtr(pool),pool,img_w,img_h);
    }
  
  public void opticalFlow(final image_pool pool,final int img_w,final int img_h,final int[] capture, final int[] distx, final int[] disty) {
      cvcameraJNI.Processor_opticalFlow(this.swigCPtr,this,image_pool.getCPtr(pool),pool,img_w,img_h,capture,distx,disty);
    }
  public void saveImage(final int input_idx,final image_pool pool,final byte[] BYTE) {
      cvcameraJNI.Processor_saveImage(this.swigCPtr,this,input_idx,image_pool.getCPtr(pool),pool,BYTE);
    }
  
  public void captureImage(final int input_idx,final image_pool pool,final int output_idx) {
      cvcameraJNI.Processor_captureImage(this.swigCPtr,this,input_idx,image_pool.getCPtr(pool),pool,output_idx);
    }
  
  public void setSphericalCoord(final float f,final float s,final int img_w,final int img_h) {
      cvcameraJNI.Processor_setSphericalCoord(this.swigCPtr,this,f,s,img_w,img_h);
    }
  
  public void getSphericalImage(final byte[] output,final int img_w,final int img_h) {
      cvcameraJNI.Processor_getSphericalImage(this.swigCPtr,this,output,img_w,img_h);
    }
  
  /**
   * width and height are Java arrays passed by reference, so the native side can write values into
   * them that the caller reads afterwards.
   */
  public void makePanorama1(final byte[] img1c,final byte[] img2c,final int img_w,final int img_h,final int img_w2,final int img_h2,final image_pool pool,final int[] width,final int[] height) {
      cvcameraJNI.Processor_makePanorama1(this.swigCPtr,this,img1c,img2c,img_w,img_h,img_w2,img_h2,image_pool.getCPtr(pool),pool, width,height);
    }
  
  public void makePanorama2(final byte[] img1c,final image_pool pool,final int width,final int height) {
      cvcameraJNI.Processor_makePanorama2(this.swigCPtr,this,img1c,image_pool.getCPtr(pool),pool,width,height);
    }

  
  public void makePanoUseOpticalFlow1(final byte[] img1c, final byte[] img2c,final int index1,int index2, final int img_w,final int img_h, final int img_w2,final int img_h2, final int[] width, final int[] height) {
      cvcameraJNI.Processor_makePanoUseOpticalFlow1(this.swigCPtr,this,img1c,img2c,index1,index2,img_w,img_h,img_w2,img_h2,width,height);
    }
  
  public void makePanoUseOpticalFlow2(final byte[] img, final int width, final int height) {
      cvcameraJNI.Processor_makePanoUseOpticalFlow2(this.swigCPtr,this,img, width,height);
    }
  

}
