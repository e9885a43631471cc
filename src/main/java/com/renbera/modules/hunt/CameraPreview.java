package com.renbera.modules.hunt;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Surface showing the camera's preview; once the surface has its size, the preview starts with
 * the scanning callback and the focus callback of the activity that added it
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	public static final String TAG = CameraPreview.class.getName();

	private Camera camera;
	private Camera.PreviewCallback previewCallback;
	private Camera.AutoFocusCallback autoFocusCallback;

	public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb, Camera.AutoFocusCallback autoFocusCb) {
		super(context);
		this.camera = camera;
		this.previewCallback = previewCb;
		this.autoFocusCallback = autoFocusCb;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The surface size is not known yet, so the preview only starts in surfaceChanged.
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e(TAG, "Error setting the camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The preview is restarted for the new surface, in the portrait orientation of the screen
		camera.stopPreview();
		// Catches any Exception, as the camera calls throw RuntimeException when the camera fails
		// or has been released.
		try {
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(previewCallback);
			camera.startPreview();
			// autoFocus needs a running preview, so it comes after startPreview.
			camera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			Log.e(TAG, "Error starting the camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The activity releases the camera when it pauses
	}
}
