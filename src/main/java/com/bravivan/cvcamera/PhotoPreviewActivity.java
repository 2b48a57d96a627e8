/*
 * Shows the saved result image full screen in a zoomable ImageViewTouch. onCreate sets up the back
 * button (finish), the save button (a PhotoStoreDialog made once) and hides the edit button. The
 * bitmap lives only while the screen is visible: onResume decodes the result file from the temp
 * folder and adds the image view to the wrapper layout, and onPause and onStop recycle the bitmap.
 * If neither decode attempt yields a bitmap, the activity closes itself.
 */
package com.bravivan.cvcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.opencv.R;
import com.bravivan.cvcamera.widget.PhotoStoreDialog;
import com.raldefen.android.common.activity.FActivity;
import com.raldefen.android.common.image.BitmapSupport;
import com.raldefen.android.fotolrcs.constant.PanoConstant;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;

public class PhotoPreviewActivity extends FActivity{
	/**
	 * Not null only between a successful onResume and the next onPause.
	 */
	public Bitmap imgBitmap = null;
	int displayHeight ;
	int displaytWidth ;
	
	private Context mContext;
	
	public ImageViewTouch imgView;
	
	int mWidth;
	int mHeight;
	
	int orignWidth;
	int orignHeight;
	
	int orignPaddingLeft;
	int orignPaddingTop;
	
	float hRatio;
	float wRatio;
	
	private PhotoStoreDialog photoStoreDialog;
	
	ViewGroup parentview;//获得图片容器.
	
	RelativeLayout wrapImgView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.pano_photopreview);
		mContext = this;
				
		Button backBtn = (Button)findViewById(R.id.pano_button_previewback);
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhotoPreviewActivity.this.finish();
			}
		});
		
		Button saveBtn = (Button)findViewById(R.id.pano_button_previewsave);
		saveBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Made lazily on the first save click and reused afterwards, so repeat clicks show
				// the same dialog.
				if(photoStoreDialog == null){
					photoStoreDialog = new PhotoStoreDialog(v.getContext(), R.style.save_dialog);
				}
				photoStoreDialog.show();
			}
		});
		
		//直接隐藏掉编辑按钮
		Button eddBtn = (Button)findViewById(R.id.pano_button_previewedit);
		eddBtn.setVisibility(View.GONE);
		
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		
		wrapImgView = (RelativeLayout)findViewById(R.id.pano_layout_wrapimg);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		System.gc();
		// One image view is kept for the activity's whole life and attached again on each resume.
		if(imgView == null){
			imgView = new ImageViewTouch(mContext);
		}
		// Detached from its old parent first; addView throws IllegalStateException for a view that
		// already has a parent.
		if(imgView.getParent()!=null){
			((ViewGroup)imgView.getParent()).removeView(imgView);
		}
		
		//分配内存并设置图片-加载缩略图:
		imgBitmap = null;
		// Tries bitmapFromFile with a second argument of 1 and then 2, stopping at the first
		// non-null result. An exception clears the bitmap, asks for garbage collection and shows a
		// memory warning before the next attempt.
		for(int i=1;i<=2;i++){
			try {
				imgBitmap=BitmapSupport.bitmapFromFile(new File(PanoConstant.SDCARD_TEMP_FOLDER_NAME + PanoConstant.PHOTO_RESULT),i);
			} catch (Exception e) {
				e.printStackTrace();
				imgBitmap = null;
				System.gc();
				Toast.makeText(mContext, R.string.memory_warning_create_littlepic, 3000).show();
			}
			if(imgBitmap!=null) break;
		}
		if(imgBitmap != null){
			//不需要太多设置,直接在设置xml中设置一下容器宽高即可,基本使用逻
			//辑包装布局,独立显示缩略图.
			parentview = (ViewGroup)findViewById(R.id.pano_layout_wrapimg);
			// FILL_PARENT makes the image view cover the whole wrapper, so the wrapper's size in
			// the layout XML sets the preview area.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			parentview.addView(imgView,lp);
			imgView.setImageBitmapReset(imgBitmap, true);
		}else{
			System.gc();
			// With no bitmap after both attempts there is nothing to show, so the screen closes
			// instead of staying blank.
			this.finish();
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The bitmap is recycled and set to null here, so the same check in onStop does not
		// recycle it twice. onResume decodes the file again each time. The image view lets go of it
		// first, as the screen may still be drawn while another one covers part of it.
		if(imgBitmap!=null) {
			imgView.setImageDrawable(null);
			imgBitmap.recycle();
			imgBitmap = null;
		}
		System.gc();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(imgBitmap!=null) {
			imgBitmap.recycle();
			imgBitmap = null;
		}
		System.gc();
	}
}
