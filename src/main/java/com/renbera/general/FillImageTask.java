/*
 * Loads a bitmap on a background thread and caches it as a PNG file under a thumbnails folder in
 * external storage. doInBackground derives a cache name from the URL and reads that file if it
 * exists. Otherwise it downloads and decodes the URL, then writes a successful download to the
 * cache. onPostExecute hands the bitmap, which may be null, to whichever of the image view and
 * callback were given.
 */
package com.renbera.general;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import hu.evmetia.commons.ExtranalStorage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.StringTokenizer;

public class FillImageTask extends AsyncTask<String, Void, Bitmap> {
	/**
	 * Either target may be null; the constructors set the view, the callback, or both.
	 */
	ImageView imgView = null;
	FillImageTaskInterface delegate = null;
	public FillImageTask(ImageView iv) {
		imgView = iv;
	}
	public FillImageTask(ImageView iv, FillImageTaskInterface d) {
		imgView = iv;
		delegate = d;
	}
	public FillImageTask(FillImageTaskInterface d) {
		delegate = d;
	}

	/**
	 * Any failure, such as a URL without three "_"-separated parts or a network error, is caught
	 * and yields null.
	 */
	@Override
	protected Bitmap doInBackground(String... urls) {
		Bitmap bm = null;
		try {
			String fileName=getImageName(urls[0]);
			// Use the cached copy when there is one, otherwise download and cache it
			Bitmap bm1=getImageBitmapFromSdCard(fileName);
			if(bm1==null){
				InputStream is;
				URL url = new URL(urls[0]);
				is = url.openStream();
				bm = BitmapFactory.decodeStream(is);
			
				Log.v("----FillImageTask", "------------image name in doInBackground-----"+fileName);
			
				if(bm!=null)
				addImagesToSDcard(bm, fileName);
			}else{
				bm=bm1;
			}
			
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bm;
	}

	/**
	 * Runs on the UI thread, so it can update views. A null bitmap is passed on as it is.
	 */
	@Override
	protected void onPostExecute(Bitmap bm) {
		if(imgView!=null){
			imgView.setImageBitmap(bm);
		}
		if(delegate!=null){
			delegate.setBitmap(bm);
		}
	}

	/**
	 *  To get the Bitmap image from the SD card if the image exists
	 */
	private Bitmap getImageBitmapFromSdCard(String imageName){
		
		// The cached file carries the derived name with no extension, inside thumbnails under the
		// external storage path.
		String SDCardRoot=ExtranalStorage.getFilePath()+"/"+"thumbnails"+"/"+imageName;
		
		
		Bitmap bitmap = null;
		try {
			Environment.getExternalStorageState();
			FileInputStream fileInputStream = new FileInputStream(SDCardRoot);
			
			 // Creating a Bitmap from the InputStream
	        BufferedInputStream bufferInputStream = new BufferedInputStream(fileInputStream);
	                
	        // Getting the Bitmap from the Buffer
	        bitmap = BitmapFactory.decodeStream(bufferInputStream);
			Log.d("===try===", "bitmap--------"+bitmap);
		} catch (FileNotFoundException e) {
			bitmap = null;
			Log.d("===catch===", "bitmap--------"+bitmap);
		}
		return bitmap;
	}

	/**
	 * Get image name from the url string: the third "_"-separated part, up to the first "."
	 * @param url
	 */
	private String getImageName(String url){
		
		// For "a_b_photo.jpg" the tokens are "a", "b" and "photo.jpg", which gives "photo". Fewer
		// than three parts throws NoSuchElementException.
		StringTokenizer st = new StringTokenizer(url,"_");
		st.nextToken();
		st.nextToken();
		String images=st.nextToken();
		
		StringTokenizer st1 = new StringTokenizer(images,".");
		String galleryImageName=st1.nextToken();
		
		return galleryImageName;
	}
	
	/*
	 * Saves the bitmap as a PNG in the thumbnails folder
	 * under the given image name.
	 */
	
	private void addImagesToSDcard(Bitmap bitmapImage, String fileName){
	 Log.d("Message::::", "addImagesToSDcard::::::::::start");
		File fileImage=null;
		try {
			 Environment.getExternalStorageState();
	            // Creates the thumbnails folder if it does not exist, before the file is opened.
	            File flDir = new File(ExtranalStorage.getFilePath()+"/"+"thumbnails"+"/");
	            if(!flDir.exists())
	                flDir.mkdirs();
			
	            fileImage = new File(ExtranalStorage.getFilePath()+"/"+"thumbnails"+"/"+fileName);
	            
		} catch (Exception e) {
			
			Log.d("Exception", e+"==addImagesToSDcard==" + e.getMessage());
			
		}
		
		try {

			Environment.getExternalStorageState();
			
			OutputStream outStreamFile = new FileOutputStream(fileImage);
			
			Environment.getExternalStorageState();
			// PNG is lossless, so the quality value of 100 does not change the saved file.
			bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, outStreamFile);
			
			outStreamFile.flush();
			outStreamFile.close();
            
		}catch (FileNotFoundException e) {
			Log.d("Message::::", "FileNotFoundException::::::::::completed "+e.getMessage());
			e.printStackTrace();
        } catch (IOException e) {
        	Log.d("Message::::", "IOException::::::::::completed "+e.getMessage());
            e.printStackTrace();
        }
		
		Log.d("Message::::", "addImagesToSDcard::::::::::completed "+fileName);
		
	}

}
