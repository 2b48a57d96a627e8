/*
 * Loads an authorization page in a WebView and hands the callback URI back to the caller through
 * setResult. The URI arrives one of two ways. If the WebView itself moves to a URL that starts
 * with the TWITTER_CALLBACK_URL metadata, the URL goes back under "URI". If the redirect instead
 * reaches SHTwitterCallbackActivity, which stores it in shared preferences, onResume here finds it
 * and returns it under "TWITTERURI". Either way the preferences file is cleared and the activity
 * finishes. All cookies are removed at start, so each launch begins with no stored session.
 */
package com.pelrero.twitter.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvalix.lib.sharekit.R;
import com.raldefen.android.common.activity.FActivity;
import com.raldefen.android.common.app.FAppUtil;

/**
 * 认证浏览器Activity
 * 加载自定义的webview
 * 将回调信息返回.
 */
public class SHTwitterOauthActivity extends FActivity {
	/**
	 * These must equal the file name and key used by SHTwitterCallbackActivity, since this class
	 * reads back what that one writes.
	 */
	private static final String KEY = "shhoculicetwitteruri";
	private static final String TWITTERAURIVAL = "shhoculicetwitterurival";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeAllCookie();
		
		setContentView(R.layout.twitter_web);
		WebView wv = (WebView) findViewById(R.id.WebView_twitter);
		
		Intent i = this.getIntent();
		if(!i.equals(null)){
			Bundle b = i.getExtras();
			// Without a "url" extra nothing loads, and the WebView stays blank until onResume
			// finds a stored URI.
			if (b != null && b.containsKey("url")) {
				String url = b.getString("url");
				wv.getSettings().setJavaScriptEnabled(true);
				wv.getSettings().setSupportZoom(true);
				wv.getSettings().setBuiltInZoomControls(true);
				
				// LOAD_NO_CACHE makes each load fetch the page again instead of using cached
				// content.
				wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				
				wv.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(
							WebView view, String url) {
						
						String CALLBACKURL = FAppUtil.getMetaData(SHTwitterOauthActivity.this, "TWITTER_CALLBACK_URL");
						if(url != null && url.startsWith(CALLBACKURL)){
							Bundle bundle = new Bundle();
							bundle.putString("URI", url);
							// The result data is the launching Intent with the bundle added to its
							// extras.
							setResult(Activity.RESULT_OK, getIntent().putExtras(bundle));
							
							SharedPreferences.Editor editor = getSharedPreferences(KEY, 0).edit();
							editor.clear();
							editor.commit();
							finish();
						}
						// Returns the superclass result, which is false, so the WebView still goes
						// on loading the URL even after finish has been called.
						return super.shouldOverrideUrlLoading(view, url);
					}
				});
				
				wv.loadUrl(url);
			}
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences preferences = getSharedPreferences(KEY, 0);
		String uri = preferences.getString(TWITTERAURIVAL, null);
		// The URI is present only if SHTwitterCallbackActivity saved it while this activity was in
		// the background.
		if (uri != null) {
			Bundle bundle = new Bundle();
			bundle.putString("TWITTERURI", uri);
			setResult(Activity.RESULT_OK, getIntent().putExtras(bundle));
			
			SharedPreferences.Editor editor = getSharedPreferences(KEY, 0).edit();
			// clear removes every entry in the file anyway, so no URI stays behind for a later
			// launch.
			editor.putString(TWITTERAURIVAL, null);
			editor.clear();
			editor.commit();
			
			finish();
		}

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
