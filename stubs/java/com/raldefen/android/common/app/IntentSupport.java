// Stand-in for the maker's common library: starting screens and market pages.
package com.raldefen.android.common.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class IntentSupport {

	/** Opens the market page of packageName. */
	public static void startApplicitionInMarket(Activity activity, String packageName) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + packageName)));
	}

	/** Starts the activity class cls with the given intent flags. */
	public static void startActivityNormally(Activity activity, Class<?> cls, int flags) {
		Intent intent = new Intent(activity, cls);
		intent.setFlags(flags);
		activity.startActivity(intent);
	}
}
