// Stand-in for the maker's common library: opening the maker's PS app.
package com.raldefen.android.common.support;

import android.app.Activity;
import android.content.Intent;

public class SolvalixSupport {

	public static final String PS_PACKAGE = "com.raldefen.android.PSSolvalix";

	/** Launches the installed PS app through its launcher entry. */
	public static void callSolvalixPS(Activity activity) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(PS_PACKAGE);
		if (intent != null) {
			activity.startActivity(intent);
		}
	}
}
