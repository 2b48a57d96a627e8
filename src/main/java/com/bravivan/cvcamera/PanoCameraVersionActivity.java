/*
 * Shows the app's version screen: it sets up an untitled full-screen window, inflates
 * pano_version, bolds the title through CommonUtility, and fills a TextView with the versionName
 * that PackageManager reports for this app's own package. The back button finishes the activity.
 */
package com.bravivan.cvcamera;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.opencv.R;
import com.raldefen.android.common.activity.FActivity;
import com.raldefen.android.fotolrcs.util.CommonUtility;

/**
 * 版本说明.
 * 注意使用的是FActivity超类.
 */
public class PanoCameraVersionActivity extends FActivity{
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws
		// AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.pano_version);

		
		//设置标题的,加粗特效      
		CommonUtility.setTextBoldStyle((ViewGroup)this.getWindow().getDecorView(),R.id.panoversion_textview_title);
		
		TextView versionNumView = (TextView)findViewById(R.id.panoversion_textview);
		
	    //设置版本号
		try {
			// Flags 0 asks for no extra package data, since versionName is always filled. Looking
			// up the app's own package should not fail, but if it does, the TextView keeps its
			// text from the layout.
			PackageInfo info = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			versionNumView.setText(info.versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		Button homeBtn = (Button)findViewById(R.id.panoversion_button_back);
		homeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PanoCameraVersionActivity.this.finish();
			}
		});
		
		return;
	}
}
