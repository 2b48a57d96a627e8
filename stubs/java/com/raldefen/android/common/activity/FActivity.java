// Stand-in for the maker's common library: the base Activity that the app's screens extend.
package com.raldefen.android.common.activity;

import android.app.Activity;

public class FActivity extends Activity {
}
