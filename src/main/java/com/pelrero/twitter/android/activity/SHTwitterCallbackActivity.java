/*
 * Receives the OAuth redirect. On each resume, if the intent's data URI starts with the callback
 * URL from the TWITTER_CALLBACK_URL manifest metadata, it saves the full URI to the shared
 * preferences file KEY under TWITTERURIVAL, then finishes in every case. SHTwitterOauthActivity
 * reads the same file and key when it resumes, so both string constants must match those there.
 */
package com.pelrero.twitter.android.activity;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.solvalix.lib.sharekit.R;
import com.raldefen.android.common.activity.FActivity;
import com.raldefen.android.common.app.FAppUtil;

/**
 * 认证回调Activity
 * 接受认证回调参数，获得所需要的认证TOKEN
 */
public class SHTwitterCallbackActivity extends FActivity {
	private static final String KEY = "shhoculicetwitteruri"; 
	private static final String TWITTERURIVAL = "shhoculicetwitterurival";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_web);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Uri uri = this.getIntent().getData();
		
		String CALLBACKURL = FAppUtil.getMetaData(this, "TWITTER_CALLBACK_URL");
		if(uri != null && uri.toString().startsWith(CALLBACKURL)){
			SharedPreferences.Editor editor = getSharedPreferences(KEY, 0).edit();
			editor.putString(TWITTERURIVAL, uri.toString());
			// commit writes the value synchronously, so the value is stored before finish lets the
			// OAuth activity resume and read it.
			editor.commit();
		}
		
		finish();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
}
