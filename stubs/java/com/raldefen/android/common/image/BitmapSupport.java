// Stand-in for the maker's common library: bitmaps to and from files.
package com.raldefen.android.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapSupport {

	public static void bitmapToFile(Bitmap bitmap, String path, Bitmap.CompressFormat format,
			int quality) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			if (!bitmap.compress(format, quality, out)) {
				throw new IOException("cannot encode " + path);
			}
		} finally {
			out.close();
		}
	}

	/** The file decoded at 1/sampleSize of its size, or null when it can't be read. */
	public static Bitmap bitmapFromFile(File file, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
