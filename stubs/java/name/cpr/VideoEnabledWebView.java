package name.cpr;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Stand-in for the VideoEnabledWebView library class (not app code; it is not served): the WebView
 * that VideoEnabledWebChromeClient takes a playing video out of into full screen. Everything the
 * app calls on it is WebView's own.
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
