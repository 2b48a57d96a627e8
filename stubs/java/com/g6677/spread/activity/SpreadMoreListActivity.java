// Stand-in for the cross-promotion (ad) list: a screen of the maker's apps, each with a free
// button to its market page. The subclass gives the art and text styles.
package com.g6677.spread.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.g6677.game.spread.R;
import com.raldefen.android.common.app.IntentSupport;

public abstract class SpreadMoreListActivity extends Activity {

	private static final int[] APP_NAMES = new int[] { R.string.fotolrps, R.string.cs_app_name };
	private static final String[] APP_PACKAGES = new String[] {
			"com.raldefen.android.PSSolvalix", "com.raldefen.android.cs" };

	public abstract Drawable getMainBG();

	public abstract Drawable getTopbarBG();

	public abstract Drawable getCloseButtonImage();

	public abstract void setCloseButtonStyle(Button button);

	public abstract void setAppNameStyle(TextView tv);

	public abstract void setFreeButtonStyle(Button button);

	public abstract Drawable getCellBGImage1();

	public abstract Drawable getCellBGImage2();

	public abstract Drawable getCellFreeButtonImage();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spread_more_list_acitivity);
		findViewById(R.id.main_bg).setBackgroundDrawable(getMainBG());
		findViewById(R.id.topbar).setBackgroundDrawable(getTopbarBG());

		Button close = (Button) findViewById(R.id.close_button);
		close.setBackgroundDrawable(getCloseButtonImage());
		setCloseButtonStyle(close);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ListView list = (ListView) findViewById(R.id.content_listview);
		list.setAdapter(new BaseAdapter() {
			public int getCount() {
				return APP_NAMES.length;
			}

			public Object getItem(int position) {
				return APP_PACKAGES[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(final int position, View convertView, ViewGroup parent) {
				View cell = getLayoutInflater().inflate(R.layout.spread_more_list_item, parent,
						false);
				cell.setBackgroundDrawable(position % 2 == 0 ? getCellBGImage1()
						: getCellBGImage2());
				TextView name = (TextView) cell.findViewById(R.id.app_name);
				name.setText(APP_NAMES[position]);
				setAppNameStyle(name);
				Button free = (Button) cell.findViewById(R.id.free_button);
				free.setBackgroundDrawable(getCellFreeButtonImage());
				setFreeButtonStyle(free);
				free.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						IntentSupport.startApplicitionInMarket(SpreadMoreListActivity.this,
								APP_PACKAGES[position]);
					}
				});
				return cell;
			}
		});
	}
}
