/*
 * Receives a finished FillImageTask bitmap on the UI thread, possibly null.
 */
package com.renbera.general;

import android.graphics.Bitmap;

public interface FillImageTaskInterface {
	public void setBitmap(Bitmap bitmap);
}
