/*
 * Gives the images and text styles for a more-apps list screen whose layout and behaviour come
 * from SpreadMoreListActivity: the superclass calls these overrides to get the page, top bar,
 * close button, two cell backgrounds and the download button, and to style the close button, the
 * app name and the free button. onCreate adds only the full-screen window flag after the
 * superclass has built the screen.
 */
package com.bravivan.cvcamera;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.g6677.spread.activity.SpreadMoreListActivity;
import com.opencv.R;

public class PanoCameraMoreAppActivity extends SpreadMoreListActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate; this works because a window's flags can be changed after its
		// content is set.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}	
	
	@Override
	public Drawable getMainBG() {
		return getResources().getDrawable(R.drawable.zjm_bg);
	}
	
	@Override
	public Drawable getTopbarBG() {
		return getResources().getDrawable(R.drawable.slb_bg);
	}
	
	@Override
	public Drawable getCloseButtonImage() {
		return getResources().getDrawable(R.drawable.fh_btn);
	}
	
	@Override
	public void setCloseButtonStyle(Button button) {
		button.setTextColor(Color.WHITE);
		// A 0.5 px shadow radius offset by 1 px right and 1 px down; setFreeButtonStyle uses the
		// same values, so both buttons match.
		button.setShadowLayer(0.5f, 1, 1, Color.LTGRAY);
	}

	@Override
	public void setAppNameStyle(TextView tv) {
		tv.setTextColor(Color.WHITE);
	}

	@Override
	public void setFreeButtonStyle(Button button) {
		button.setTextColor(Color.WHITE);
		button.setShadowLayer(0.5f, 1, 1, Color.LTGRAY);
	}
	
	@Override
	public Drawable getCellBGImage1() {
		return getResources().getDrawable(R.drawable.ht1_bg);
	}
		
	@Override
	public Drawable getCellBGImage2() {
		return getResources().getDrawable(R.drawable.ht2_bg);
	}

	@Override
	public Drawable getCellFreeButtonImage() {
		return getResources().getDrawable(R.drawable.xz_btn);
	}
}
