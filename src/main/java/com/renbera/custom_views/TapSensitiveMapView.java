package com.renbera.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.maps.MapView;

/* Custom map view which responds to taps on the map
*  Double tap on map zooms in the map. A second pointer coming down shortly after the first touch zooms out the map
*
*/
public class TapSensitiveMapView extends MapView {

    private long lastTouchTime = -1;
    private long secondTouchTime = -1;

    public TapSensitiveMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Times are wall-clock milliseconds, and -1 means "no pending tap", so the next touch can
        // never count as a second tap within 250 ms.
        long thisTime = System.currentTimeMillis();
        switch(ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A second down within 250 ms of the last first tap zooms in, and the timer is
                // reset so a third quick tap starts a new pair.
                if (thisTime - lastTouchTime < 250) {
                    getController().zoomInFixing((int)ev.getX(), (int)ev.getY());
                    // double tap
                    lastTouchTime = -1;
                } else {
                    // too slow
                    lastTouchTime = thisTime;
                }
                // This copies lastTouchTime, which is -1 right after a double tap, so a pointer
                // down that follows a double tap never zooms out.
                secondTouchTime = lastTouchTime;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.d(this.getClass().getSimpleName(), "Pointer down");
                // This only zooms out when a second finger lands within 250 ms of a single tap;
                // the timer is then cleared so it fires once per touch.
                if(thisTime - secondTouchTime <250){
                    getController().zoomOutFixing((int)ev.getX(), (int)ev.getY());
                    secondTouchTime = -1;
                }
                break;
        }
        // The event is never consumed here, so MapView still gets every gesture for panning and
        // pinching.
        return super.onInterceptTouchEvent(ev);
    }
}
