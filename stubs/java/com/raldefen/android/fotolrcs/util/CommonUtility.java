// Stand-in for the maker's shared camera library: text style and file copy helpers.
package com.raldefen.android.fotolrcs.util;

import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CommonUtility {

	/** Makes the TextView with the given id under root bold. */
	public static void setTextBoldStyle(ViewGroup root, int id) {
		TextView view = (TextView) root.findViewById(id);
		view.getPaint().setFakeBoldText(true);
	}

	/** Copies the file at from to to; false when either can't be opened or written. */
	public static boolean copyFileTo(String from, String to) {
		try {
			InputStream in = new FileInputStream(from);
			try {
				OutputStream out = new FileOutputStream(to);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
