package hu.evmetia.commons;

import android.os.Environment;

/**
 * The folder on the external storage where the app caches banners and thumbnails.
 */
public class ExtranalStorage {

	public static String getFilePath() {
		// Returns the storage root itself; no subfolder is added here.
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

}
