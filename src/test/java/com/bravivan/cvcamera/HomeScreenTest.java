/*
 * Robolectric tests of the home screen: each test clicks a button on a freshly built
 * PanoCameraHomeActivity and reads the intent the shadow recorded as started. Each of the four
 * rows of panomain_layout_midbar holds its button as child 0 and its label as child 1. install
 * fakes an installed package, so the PS and CS rows take their launch branch instead of the market
 * one.
 */
package com.bravivan.cvcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.opencv.R;
import com.raldefen.android.photoshare.profile.activity.SHShareConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	/**
	 * JUnit makes a new instance for every test, so every test gets its own set-up activity.
	 */
	private final PanoCameraHomeActivity home = Robolectric.setupActivity(PanoCameraHomeActivity.class);

	private View row(int i) {
		return ((ViewGroup) home.findViewById(R.id.panomain_layout_midbar)).getChildAt(i);
	}

	private Intent clickRow(int i) {
		((ViewGroup) row(i)).getChildAt(0).performClick();
		// Pops the oldest recorded start, or null when the click started nothing.
		return shadowOf(home).getNextStartedActivity();
	}

	private Intent click(int id) {
		home.findViewById(id).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	/** Installs packageName with activity as its launcher entry. */
	private void install(String packageName, String activity) throws Exception {
		// Registers both the package and an activity answering MAIN/LAUNCHER, so a launcher lookup
		// for the package resolves to that activity.
		ShadowPackageManager packages = shadowOf(home.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		packages.installPackage(info);
		ComponentName component = new ComponentName(packageName, activity);
		packages.addActivityIfNotPresent(component);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(component, launcher);
	}

	@Test
	public void showsFourLabelledRows() {
		ViewGroup mid = (ViewGroup) home.findViewById(R.id.panomain_layout_midbar);
		assertEquals(4, mid.getChildCount());
		String[] labels = home.getResources().getStringArray(R.array.pano_main_btnname_array);
		for (int i = 0; i < 4; i++) {
			TextView label = (TextView) ((ViewGroup) mid.getChildAt(i)).getChildAt(1);
			assertEquals(labels[i], label.getText().toString());
			// Rows are spaced evenly: row i's top margin is i times row 1's, so with row 1 at 60
			// px, row 3 sits at 180 and row 0 at 0.
			assertEquals(i * ((RelativeLayout.LayoutParams) mid.getChildAt(1).getLayoutParams()).topMargin,
					((RelativeLayout.LayoutParams) mid.getChildAt(i).getLayoutParams()).topMargin);
		}
	}

	@Test
	public void startCameraOpensTheCameraScreen() {
		assertEquals(CVCamera.class.getName(), clickRow(0).getComponent().getClassName());
	}

	@Test
	public void psAndCsOpenTheMarketWhenNotInstalled() {
		Intent ps = clickRow(1);
		assertEquals(Intent.ACTION_VIEW, ps.getAction());
		// With neither package installed, both rows fall back to a market VIEW intent for the
		// package id.
		assertEquals(Uri.parse("market://details?id=com.raldefen.android.PSSolvalix"), ps.getData());
		assertEquals(Uri.parse("market://details?id=com.raldefen.android.cs"), clickRow(2).getData());
	}

	@Test
	public void psAndCsOpenTheAppWhenInstalled() throws Exception {
		install("com.raldefen.android.PSSolvalix", "com.raldefen.android.PSSolvalix.Main");
		install("com.raldefen.android.cs", "com.raldefen.android.fotolrcs.SolvalixCSActivity");
		assertEquals("com.raldefen.android.PSSolvalix.Main", clickRow(1).getComponent().getClassName());
		Intent cs = clickRow(2);
		assertEquals(new ComponentName("com.raldefen.android.cs", "com.raldefen.android.fotolrcs.SolvalixCSActivity"),
				cs.getComponent());
		// The CS launch must also carry FLAG_ACTIVITY_NEW_TASK.
		assertTrue((cs.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void otherButtonsOpenTheirScreens() {
		assertEquals(PanoCameraMoreAppActivity.class.getName(), clickRow(3).getComponent().getClassName());
		assertEquals(PanoCameraVersionActivity.class.getName(),
				click(R.id.panomain_button_appinfo).getComponent().getClassName());
		assertEquals(SHShareConfigActivity.class.getName(),
				click(R.id.panomain_button_appconfig).getComponent().getClassName());
	}

	@Test
	public void versionScreenShowsTheManifestVersionAndGoesBack() {
		Activity version = Robolectric.setupActivity(PanoCameraVersionActivity.class);
		// The text is the manifest's version name, which is 1.0 in the test build.
		assertEquals("1.0", ((TextView) version.findViewById(R.id.panoversion_textview)).getText().toString());
		version.findViewById(R.id.panoversion_button_back).performClick();
		assertTrue(version.isFinishing());
	}

	@Test
	public void shareSettingsListTheServices() {
		SHShareConfigActivity settings = Robolectric.setupActivity(SHShareConfigActivity.class);
		assertEquals(settings.getString(R.string.share_conf), settings.getTitle().toString());
		// The settings list is the only child of the content frame, and its items must be the
		// sharer_type_list strings in the same order.
		ListView list = (ListView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
		String[] services = settings.getResources().getStringArray(R.array.sharer_type_list);
		assertEquals(services.length, list.getAdapter().getCount());
		for (int i = 0; i < services.length; i++) {
			assertEquals(services[i], list.getAdapter().getItem(i));
		}
	}
}
