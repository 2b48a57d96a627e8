// Stand-in for the maker's common library: display units.
package com.raldefen.android.common.support;

import android.content.Context;

public class DisplaySupport {

	/** dip to pixels at the display's density, rounded. */
	public static int dipToPx(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
