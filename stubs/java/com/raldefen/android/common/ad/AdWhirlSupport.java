// Stand-in for the ad service (AdWhirl): not rebuilt; its layout stays empty.
package com.raldefen.android.common.ad;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdWhirlSupport {

	public RelativeLayout getAdWhirlLayout(Activity activity) {
		return new RelativeLayout(activity);
	}
}
