package com.renbera.general;

import android.app.Activity;

/**
 * 
 * Simple proof of concept module
 * 
 */
public class MediaMusic extends Activity {
}
