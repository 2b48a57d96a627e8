// Stand-in for the share kit's screen: hands the image in EXTRA_STREAM on to Android's share sheet.
package com.solvalix.lib.sharekit.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solvalix.lib.sharekit.R;

public class SKMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri image = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/jpeg");
		send.putExtra(Intent.EXTRA_STREAM, image);
		startActivity(Intent.createChooser(send, getString(R.string.share_image)));
		finish();
	}
}
