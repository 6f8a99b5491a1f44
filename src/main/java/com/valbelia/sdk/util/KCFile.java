/*
 * Locates the SDK's folder under the external storage root and creates it on demand. GetFolder
 * only builds the path; CreateFolder touches the disk.
 */
package com.valbelia.sdk.util;

import android.os.Environment;

import java.io.File;

/**
 * The SDK's folder on external storage, where crash traces are written.
 */
public class KCFile {
	private static final String FOLDER_NAME = "KCSDK";

	public static File GetFolder() {
		return new File(Environment.getExternalStorageDirectory(), FOLDER_NAME);
	}

	public static boolean CreateFolder() {
		File folder = GetFolder();
		if (folder.isDirectory()) {
			return true;
		}
		boolean bMade = folder.mkdirs();
		if (!bMade) {
			KCLog.e("CreateFolder failed = " + folder.getAbsolutePath());
		}
		return bMade;
	}
}
