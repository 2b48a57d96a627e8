// Stand-in for the maker's shared camera library: where the panorama's pictures go.
package com.raldefen.android.fotolrcs.constant;

import android.os.Environment;

public class PanoConstant {
	/** Saved pictures. */
	public static final String SDCARD_FOLDER_NAME = Environment.getExternalStorageDirectory().getPath() + "/PanoCamera/";
	/** Work files, such as the last result. */
	public static final String SDCARD_TEMP_FOLDER_NAME = SDCARD_FOLDER_NAME + ".temp/";
	public static final String PHOTO_RESULT = "pano_result.jpg";
	public static final String PIC_TYPE_JPG = ".jpg";
}
