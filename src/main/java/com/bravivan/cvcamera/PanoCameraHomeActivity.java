/*
 * Builds a full-screen home screen whose middle bar holds four stacked rows, each an image button
 * with a text label. onCreate takes 170 dp off the screen height and hands the rest to
 * addGroupBtnToMid, which splits it into four equal rows. Each button carries a tag string from
 * TAGARR, and the shared btnOnClickListener compares the clicked view's tag with those constants
 * to choose a target: the CVCamera screen, one of two other packages (opened if installed,
 * otherwise shown in the market), or the more-apps list. Two header buttons open the version
 * screen and the share configuration screen.
 */
package com.bravivan.cvcamera;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.opencv.R;
import com.raldefen.android.common.activity.FActivity;
import com.raldefen.android.common.app.FAppUtil;
import com.raldefen.android.common.app.IntentSupport;
import com.raldefen.android.common.support.DisplaySupport;
import com.raldefen.android.common.support.SolvalixSupport;
import com.raldefen.android.photoshare.profile.activity.SHShareConfigActivity;

public class PanoCameraHomeActivity extends FActivity{
	
	private Context mContext;
	
	//四个按钮的TAG标识
	private static final String STCAMTAG = "STARTCAMERA";
	private static final String GOPSTAG = "GOTOPS";
	private static final String GOCSTAG = "GOTOCS";
	private static final String MFREETAG = "MOREFREE";
	
	/**
	 * TAGARR and IDARR are parallel arrays: index i gives the tag and the background drawable for
	 * row i. Their order must match the names in pano_main_btnname_array, and each needs four
	 * entries for the loop in addGroupBtnToMid.
	 */
	private static final String[] TAGARR = new String[]{STCAMTAG,GOPSTAG,GOCSTAG,MFREETAG};
	private static final Integer[] IDARR = new Integer[]{
		R.drawable.appselector_button_startcamera,
		R.drawable.appselector_button_gotops,
		R.drawable.appselector_button_gotocs,
		R.drawable.appselector_button_morefree,
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.panomain);
		// Kept so the anonymous listeners below can build Intents after onCreate returns.
		mContext = this;
		
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		
		int screenWidth = localDisplayMetrics.widthPixels;
		int screenHeight = localDisplayMetrics.heightPixels;
		
		// Height left for the middle bar: the screen height less 170 dp as converted by
		// DisplaySupport.dipToPx.
		int midHeight = (screenHeight - DisplaySupport.dipToPx(this, 170));
		
		RelativeLayout midLayout = (RelativeLayout)findViewById( R.id.panomain_layout_midbar );
		
		// midHeight goes in as the screenHeight parameter, so the rows share only the middle bar's
		// height, not the whole screen.
		addGroupBtnToMid(midLayout,screenWidth,midHeight,this);
		
		//点击标题右边的版本按钮时触发的监听时间
		Button versionButton = (Button)findViewById(R.id.panomain_button_appinfo);
		versionButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PanoCameraVersionActivity.class);
                startActivity(intent);
			}
		});
		
		//点击配置图标时进入分享配置页面.
		Button shareConfigBtn = (Button)findViewById(R.id.panomain_button_appconfig);
		shareConfigBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SHShareConfigActivity.class);
                startActivity(intent);
			}
		});
	}
	
	
	private boolean addGroupBtnToMid(RelativeLayout rootLayout,int screenWidth, int screenHeight, Context context){
		// Integer division, so up to 3 px stay unused at the bottom; for example, a midHeight of
		// 545 gives rows of 136 px.
		int  layoutHeight = screenHeight/4;
		
		// The array needs at least four entries, or btnNameArr[i] throws
		// ArrayIndexOutOfBoundsException.
		String []btnNameArr = this.getResources().getStringArray(R.array.pano_main_btnname_array);
		
		for(int i=0;i<4;i++){
			
			LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, layoutHeight);
			// Rows are placed by top margin alone: with 136 px rows the tops fall at 0, 136, 272
			// and 408.
			params.setMargins(0, i*layoutHeight, 0, 0);
			
			RelativeLayout tLayout = new RelativeLayout(context);
			rootLayout.addView(tLayout,params);
			
			Button tBtn = new Button(context);
			TextView tBtnText = new TextView(context);
			tBtnText.setText(btnNameArr[i]);
			tBtnText.setTextColor(Color.WHITE);
			tBtnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplaySupport.dipToPx(context, 12));
			tBtnText.setShadowLayer(DisplaySupport.dipToPx(context, 2),
					DisplaySupport.dipToPx(context, 1),
					DisplaySupport.dipToPx(context, 1),
					Color.BLACK);
			// The tag is the only thing btnOnClickListener checks to tell the four buttons apart.
			tBtn.setTag(TAGARR[i]);
			tBtn.setBackgroundResource(IDARR[i]);
			tBtn.setOnClickListener(btnOnClickListener);
			
			// The button is a fixed 250x64 dp, centred in its row. The label sits 132 dp from the
			// row's left edge, not from the button, so where it falls on the button depends on the
			// screen width.
			LayoutParams bParams = new RelativeLayout.LayoutParams(DisplaySupport.dipToPx(context, 250), DisplaySupport.dipToPx(context, 64));
			LayoutParams cParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			//使局部居中,上下没影响,只有自己居中.
			bParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			cParams.addRule(RelativeLayout.CENTER_VERTICAL);
			cParams.setMargins(DisplaySupport.dipToPx(context, 132), 0, 0, 0);
			
			tLayout.addView(tBtn,bParams);
			tLayout.addView(tBtnText,cParams);
		}
		// Always true; onCreate ignores the result.
		return true;
	}
	
	/**
	 * Created as a field initializer, before onCreate runs; it reads mContext only on click, by
	 * which time onCreate has set it.
	 */
	View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each branch returns as soon as it matches, so a tag triggers at most one action.
			if(v.getTag().equals(STCAMTAG)){
				Intent intent = new Intent(mContext, CVCamera.class);
				mContext.startActivity(intent);
				return;
			}
			if(v.getTag().equals(GOPSTAG)){
				//如果fotlr已经下载,则直接打开,否则免费下载.
				if(FAppUtil.isPackageInstalled(PanoCameraHomeActivity.this, "com.raldefen.android.PSSolvalix")){
					SolvalixSupport.callSolvalixPS(PanoCameraHomeActivity.this);
				}else{
					IntentSupport.startApplicitionInMarket(PanoCameraHomeActivity.this, "com.raldefen.android.PSSolvalix");
				}
				return;
			}
			if(v.getTag().equals(GOCSTAG)){
				//如果fotlr已经下载,则直接打开,否则免费下载.
				if(FAppUtil.isPackageInstalled(PanoCameraHomeActivity.this, "com.raldefen.android.cs")){
					// Starts a named activity of the other package in a new task; if that
					// component is not there, startActivity throws ActivityNotFoundException.
					Intent intent = new Intent(android.content.Intent.ACTION_MAIN);
					intent.setComponent(new ComponentName("com.raldefen.android.cs", "com.raldefen.android.fotolrcs.SolvalixCSActivity"));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}else{
					IntentSupport.startApplicitionInMarket(PanoCameraHomeActivity.this, "com.raldefen.android.cs");
				}
				return;
			}
			if(v.getTag().equals(MFREETAG)){
				IntentSupport.startActivityNormally(PanoCameraHomeActivity.this, PanoCameraMoreAppActivity.class, 0);
				return;
			}
			// A tag that matches none of the four constants does nothing.
			return;
		}
	};
}
