// Stand-in for the SNS account settings of the share library (a sign-in service, not rebuilt):
// lists the services that can be set up.
package com.raldefen.android.photoshare.profile.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.raldefen.android.common.activity.FActivity;
import com.solvalix.lib.sharekit.R;

public class SHShareConfigActivity extends FActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.share_conf);
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.sharer_type_list)));
		setContentView(list);
	}
}
