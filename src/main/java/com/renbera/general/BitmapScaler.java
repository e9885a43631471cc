package com.renbera.general;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import hu.evmetia.Base64Encoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Decodes a Base64 encoded image (a string, or a file of the files directory holding one, as
 * getImageSingle stores it) and scales it to the given width, keeping its aspect ratio. Large
 * images are subsampled while decoding, so no more than needed is held in memory.
 */
public class BitmapScaler {

	private Bitmap scaled;

	public BitmapScaler(File file, int newWidth) throws FileNotFoundException, IOException {
		FileInputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Reads the whole file first, because the Base64 text must be complete before it can be
		// decoded.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		// Base64 text is plain ASCII, so each byte maps to one character.
		scale(Base64Encoder.decode(out.toString("US-ASCII")), newWidth);
	}

	public BitmapScaler(String encoded, int newWidth) {
		scale(Base64Encoder.decode(encoded), newWidth);
	}

	/**
	 * @return the scaled image, or null when the data is no image
	 */
	public Bitmap getScaled() {
		return scaled;
	}

	private void scale(byte[] data, int newWidth) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// This first pass reads only the size and allocates no pixels.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Halves while the subsampled image stays at least the wanted width.
		while (bounds.outWidth / (options.inSampleSize * 2) >= newWidth) {
			// With a 1000 px wide image and newWidth 300: 1000/2 = 500 is at least 300, so the
			// size becomes 2. Then 1000/4 = 250 is below 300, so the loop stops and the image
			// decodes at 500 px.
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// A null bitmap means the data was no image and is kept as null. A bitmap already at the
		// wanted width is kept as decoded.
		if (bitmap == null || bitmap.getWidth() == newWidth || newWidth <= 0) {
			scaled = bitmap;
		} else {
			// The height keeps the ratio, rounded down, with a floor of 1 px: 500x375 scaled to
			// 300 wide gives 300x225.
			scaled = Bitmap.createScaledBitmap(bitmap, newWidth,
					Math.max(1, bitmap.getHeight() * newWidth / bitmap.getWidth()), true);
		}
	}

}
