/*
 * Scans barcodes from the live camera preview with ZBar and compares each decoded value with the
 * code of the item passed in the intent. A match opens the location overview; a mismatch shows an
 * error and reveals the scan button, which restarts scanning. The camera is opened in onResume
 * through initCamera and released in onPause. The preview callback stops the preview after the
 * first frame that decodes anything. The autofocus callback re-posts a focus request every second
 * while isPreviewingBarcode is set, and the two flags tie the button, the focus loop and the
 * release together.
 */
package com.renbera.modules.hunt;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renbera.general.R;
import com.renbera.modules.hunt.model.HuntDetails;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * Activity for scanning barcodes
 */
public class HuntCheckInActivity extends FragmentActivity {

	public static final String TAG = HuntCheckInActivity.class.getName();
	
	static {
		// Runs once when the class is first used, before initCamera creates any ImageScanner.
		System.loadLibrary("iconv");
	}
	
	private Camera mCamera;
    private CameraPreview mPreview;
    private Handler autoFocusHandler;

    private ImageScanner scanner;

    // Item we are scanning for
    private HuntDetails scanGoalItem = null;
    /**
     * Static, so every instance shares it; each onCreate overwrites it and it is passed on to the
     * overview.
     */
    public static String moduleId;
    
    private TextView scanText;
    private Button scanButton;

    // Helpers for monitoring the state of the camera
    private boolean isBarcodeScanned = false;
    /**
     * Gates the focus loop; it is cleared when a code is decoded or the camera is released, so no
     * focus request reaches a stopped camera.
     */
    private boolean isPreviewingBarcode = true;

    private Runnable doAutoFocus = new Runnable() {
            public void run() {
                if (isPreviewingBarcode) {
                    mCamera.autoFocus(autoFocusCB);
                }
            }
        };

    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
            public void onPreviewFrame(byte[] data, Camera camera) {
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size size = parameters.getPreviewSize();
                // "Y800" is an 8-bit greyscale format, so ZBar reads the first width*height bytes
                // of the frame as luminance and ignores any colour data after them.
                Image barcode = new Image(size.width, size.height, "Y800");
                barcode.setData(data);

                // The result is the number of symbols found; 0 means nothing decoded, so the frame
                // is dropped and previewing continues.
                int result = scanner.scanImage(barcode);

                if (result != 0) {
                    // The flag is cleared, frames are detached and the preview is stopped, so no
                    // more frames are scanned while the result is shown and the focus chain ends.
                    isPreviewingBarcode = false;
                    mCamera.setPreviewCallback(null);                       
                    mCamera.stopPreview();

                    SymbolSet syms = scanner.getResults();
                    // Every symbol decoded from the frame is checked on its own against the goal
                    // item's code.
                    for (Symbol sym : syms) {
                        // Check codes
                    	if (sym != null && sym.getData() != null && sym.getData().equals(scanGoalItem.code)) {
			                scanText.setText(R.string.hunt_scan_successful_code_message);
			    			// CLEAR_TOP brings back an overview already in the task and removes
			    			// the screens above it, handing it the item and module id.
			    			Intent intent = new Intent(HuntCheckInActivity.this, HuntLocationOverviewActivity.class);
			    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    			intent.putExtra("item details", scanGoalItem);
			    			intent.putExtra("com.renbera.modules.hunt.id", moduleId);
			    			startActivity(intent);
			    			
                    	} else {
                    		scanText.setText(getString(R.string.hunt_scan_invalid_code_message));
                    		// Showing the button is the only way back to scanning; its listener
                    		// restarts the preview.
                    		HuntCheckInActivity.this.findViewById(R.id.scan_button).setVisibility(View.VISIBLE);
                    	}
                        
                        // Lets the scan button's listener act; taps made before any result do
                        // nothing.
                        isBarcodeScanned = true;                            
                    }
                }
            }
        };

        // Mimic continuous auto-focusing
        Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
                public void onAutoFocus(boolean success, Camera camera) {
                    // Re-arms focusing one second after each focus completes; doAutoFocus ends the
                    // chain once isPreviewingBarcode is false.
                    autoFocusHandler.postDelayed(doAutoFocus, 1000);
                }
            };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hunt_checkin_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The code of this item is what a scanned value must equal exactly.
		scanGoalItem = (HuntDetails) getIntent().getSerializableExtra("item details");
		moduleId = getIntent().getStringExtra("com.renbera.modules.hunt.id");
		
	}

	@Override
	public void onResume() {
	    super.onResume();
        
        // Initialize the camera
	    initCamera();
	}

    @Override
    public void onPause() {
        super.onPause();
        // The camera is freed on every pause and reopened by initCamera on resume, so it is never
        // held while the screen is hidden.
        releaseCamera();
    }

	/**
	 * Initialize the camera object.
	 */
	public void initCamera() {
        // A new handler is made on every resume; releaseCamera drops the focus runnable queued on
        // the old one.
        autoFocusHandler = new Handler();

		// Null here means Camera.open threw, for example because the camera is already in use.
		mCamera = getCameraInstance();
    	
    	// Check if there was a failure with the camera
    	if (mCamera == null) {
    		// Dismissing this dialog finishes the activity, so the scan screen is never left
    		// without a camera.
    		HuntBasicDialogFragment frag = HuntBasicDialogFragment.newInstance("Camera Failure", "This device does not have a functioning camera.");
    		frag.show(this.getSupportFragmentManager(), "camera_failure_dialog");
            return;
    	}
        // The new preview starts previewing, and so focusing, once its surface is up
        isPreviewingBarcode = true;

        // Prepare Zbar stuff
        scanner = new ImageScanner();
        // Symbol type 0 applies the setting to all symbol types; a density of 3 scans every third
        // pixel row and column.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);

        // The preview is given both callbacks, so frames reach previewCb and focus results reach
        // autoFocusCB.
        mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
        FrameLayout preview = (FrameLayout)findViewById(R.id.camera_preview);
        // Clears any preview left from an earlier resume so previews do not stack in the frame.
        preview.removeAllViews();        
        preview.addView(mPreview);

        scanText = (TextView)findViewById(R.id.scan_status_notification);

        scanButton = (Button)findViewById(R.id.scan_button);
        scanButton.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                // Works only after a result. It restores the frame callback and the preview, then
                // sets the flag before autoFocus so that the one-second focus chain keeps running.
                if (isBarcodeScanned) {
                    isBarcodeScanned = false;
                    scanText.setText("");
                    mCamera.setPreviewCallback(previewCb);
                    mCamera.startPreview();
                    isPreviewingBarcode = true;
                    mCamera.autoFocus(autoFocusCB);
                }
            }
        });
	}
	
    /** A safe way to get an instance of the Camera object. */
    public static Camera getCameraInstance(){
        Camera c = null;
        try {
            // Opens the first back-facing camera; the call returns null on a device with no
            // back-facing camera.
            c = Camera.open(); // attempt to get a Camera instance
        }
        catch (Exception e){
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }
    
    private void releaseCamera() {
        if (mCamera != null) {            
            // The flag is cleared and the pending focus runnable removed before release, so the
            // handler does not call autoFocus on a released camera.
            isPreviewingBarcode = false;
            autoFocusHandler.removeCallbacks(doAutoFocus);

            // Frames are detached before release so that none are delivered during teardown.
            mCamera.setPreviewCallback(null);

			mCamera.release();
			mCamera = null;
			
	        // Removing the preview view from the layout drops its surface together with the
	        // released camera.
	        FrameLayout preview = (FrameLayout)findViewById(R.id.camera_preview);
	        preview.removeAllViews();        

			mPreview = null;
        }
    }
}
