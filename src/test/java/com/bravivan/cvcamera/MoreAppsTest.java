/*
 * Robolectric tests of the more-apps list. cell lays out the ListView's children so that single
 * rows can be read. colour samples the top-left pixel of a row's background to tell the two
 * alternating cell backgrounds apart.
 */
package com.bravivan.cvcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.g6677.game.spread.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
	private final PanoCameraMoreAppActivity more = Robolectric.setupActivity(PanoCameraMoreAppActivity.class);

	private View cell(int i) {
		ListView list = (ListView) more.findViewById(R.id.content_listview);
		// Without populateItems the list has no laid-out children, and getChildAt returns null.
		shadowOf(list).populateItems();
		return list.getChildAt(i);
	}

	/**
	 * Assumes the background is a BitmapDrawable; any other drawable makes the cast throw.
	 */
	private static int colour(View view) {
		return ((BitmapDrawable) view.getBackground()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void listsTheAppsInAlternatingCells() {
		assertEquals(more.getString(R.string.fotolrps), ((TextView) cell(0).findViewById(R.id.app_name)).getText().toString());
		assertEquals(more.getString(R.string.cs_app_name), ((TextView) cell(1).findViewById(R.id.app_name)).getText().toString());
		// Row 0 uses getCellBGImage1, and row 1 uses a different background.
		assertEquals(colour(cell(0)), ((BitmapDrawable) more.getCellBGImage1()).getBitmap().getPixel(0, 0));
		assertNotEquals(colour(cell(0)), colour(cell(1)));
		assertEquals(more.getString(R.string.download), ((TextView) cell(0).findViewById(R.id.free_button)).getText().toString());
	}

	@Test
	public void freeOpensTheMarketPage() {
		cell(1).findViewById(R.id.free_button).performClick();
		// Row 1 is the CS entry, and its free button opens that market page.
		assertEquals(Uri.parse("market://details?id=com.raldefen.android.cs"), shadowOf(more).getNextStartedActivity().getData());
	}

	@Test
	public void closeClosesTheScreen() {
		more.findViewById(R.id.close_button).performClick();
		assertTrue(more.isFinishing());
	}
}
