// Stand-in for the maker's common library: file checks.
package com.raldefen.android.common.support;

import java.io.File;

public class FileSupport {

	public static boolean isItemExisted(String path) {
		return new File(path).exists();
	}

	public static boolean createDirectory(String path) {
		return new File(path).mkdirs();
	}
}
