/*
 * Tests sign-in. SHTwitterOauthActivity loads the url extra in a WebView and ends with RESULT_OK
 * once the page reaches CALLBACK. SHTwitterCallbackActivity is reached from the browser through
 * the manifest's intent filter. It keeps a callback URI that the next sign-in returns once.
 */
package com.pelrero.twitter.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.solvalix.lib.sharekit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TwitterSignInTest {
	/**
	 * The scheme and host the manifest filter must route to SHTwitterCallbackActivity.
	 */
	private static final String CALLBACK = "opencvpano://twitter?oauth_verifier=42";

	private static SHTwitterOauthActivity signIn(Intent intent) {
		return Robolectric.buildActivity(SHTwitterOauthActivity.class, intent).setup().get();
	}

	/** Opens the callback URL as the browser does: through the manifest's intent filter. */
	private static void browserCallsBack(String uri) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
		// Resolves through the package manager, so this also checks the manifest's BROWSABLE
		// filter.
		String target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name;
		assertEquals(SHTwitterCallbackActivity.class.getName(), target);
		assertTrue(Robolectric.buildActivity(SHTwitterCallbackActivity.class, view).setup().get().isFinishing());
	}

	@Test
	public void signInPageEndsAtTheCallbackUrl() {
		SHTwitterOauthActivity page = signIn(new Intent().putExtra("url", "https://api.twitter.com/oauth/authorize"));
		WebView web = (WebView) page.findViewById(R.id.WebView_twitter);
		assertEquals("https://api.twitter.com/oauth/authorize", shadowOf(web).getLastLoadedUrl());
		// An ordinary page keeps the sign-in open; only the callback URL finishes it, returning
		// that URL under "URI".
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://twitter.com/login");
		assertFalse(page.isFinishing());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, CALLBACK);
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertEquals(CALLBACK, shadowOf(page).getResultIntent().getStringExtra("URI"));
	}

	@Test
	public void browserCallbackIsReturnedOnce() {
		browserCallsBack(CALLBACK);
		SHTwitterOauthActivity page = signIn(new Intent());
		// The stored callback is returned under "TWITTERURI" and consumed, so a second sign-in
		// stays open.
		assertTrue(page.isFinishing());
		assertEquals(CALLBACK, shadowOf(page).getResultIntent().getStringExtra("TWITTERURI"));
		assertFalse(signIn(new Intent()).isFinishing());
	}

	@Test
	public void otherUrisAreIgnored() {
		// A URI that is not the callback still closes the callback screen but stores nothing, so
		// the next sign-in stays open with no result.
		assertTrue(Robolectric.buildActivity(SHTwitterCallbackActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/"))).setup().get().isFinishing());
		SHTwitterOauthActivity page = signIn(new Intent());
		assertFalse(page.isFinishing());
		assertNull(shadowOf(page).getResultIntent());
	}
}
