package com.renbera.modules.videofeed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.renbera.general.R;

import name.cpr.VideoEnabledWebChromeClient;
import name.cpr.VideoEnabledWebView;

/**
 * VideoFeedDisplayActivity
 * 
 * Used to display the video of an item video feed
 *
 */

public class VideoFeedDisplayActivity extends Activity {

    private VideoEnabledWebView webView;
    private VideoEnabledWebChromeClient webChromeClient;
    private VideoFeedItem videoFeedItem;
    private VideoFeedSingleton videoFeedSingleton = VideoFeedSingleton.getInstance();

    @Override
    protected void onPause() {
        super.onPause();
        // pause a playing YouTube video in the web view
        if (videoFeedItem != null && "youtube".equals(videoFeedItem.getProvider())) {
             if (webView != null) {
                // This runs script inside the loaded page and relies on the embed markup defining
                // a global 'player'. Only items whose provider is exactly "youtube" get this call.
                webView.loadUrl("javascript:player.pauseVideo()");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selected item is stored in the singleton before this activity starts. Its embed
        // HTML, details and provider are all read from it; a new process has none, and the
        // screen stays empty.
        videoFeedItem = videoFeedSingleton.getSelectedVideoFeedItem();
        setContentView(R.layout.activity_video_feed_display);

        webView = (VideoEnabledWebView) findViewById(R.id.webView);
        // A null base URL loads the feed's embed markup as inline data. UTF-8 is given both in the
        // MIME type and as the encoding.
        if (videoFeedItem != null) {
            webView.loadDataWithBaseURL(null, videoFeedItem.getEmbedHtml(), "text/html; charset=utf-8", "UTF-8", null);
        }
        configureViewDetails();

        // Initialize the VideoEnabledWebChromeClient and set event handlers
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup)findViewById(R.id.videoLayout);
        View loadingView = getLayoutInflater().inflate(R.layout.video_loading_progress, null);
        // The client takes both layouts and the web view so it can move the playing video into
        // videoLayout for full screen. loadingView is created here with no parent because the
        // client owns it.
        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView)
        {
            // Left empty so page-load progress has no effect on this screen.
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
            }
        };
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback()
        {
            @Override
            public void toggledFullscreen(boolean fullscreen)
            {
                // Hide the status bar and keep the screen on while in full screen, restore otherwise
                if (fullscreen)
                {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    // The flags are OR-ed into the current attributes so other window flags stay
                    // as they are. The change takes effect only when setAttributes is called.
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    // setSystemUiVisibility only exists from API 14, so older devices skip it.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                }
                else
                {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    // Only these two flags are cleared, with AND-NOT, which undoes exactly what
                    // the full-screen branch set.
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }

            }
        });
        // Installed last, after the fullscreen callback is attached, so the first toggle already
        // reaches it.
        webView.setWebChromeClient(webChromeClient);
    }

    @Override
    public void onBackPressed()
    {
        // Notify the VideoEnabledWebChromeClient, and handle it ourselves if it doesn't handle it
        if (webChromeClient != null)
        {
            // Back is handled in this order: first leave full-screen video, then step back in the
            // web view history, and only then finish the activity.
            if (!webChromeClient.onBackPressed())
            {
                if (webView.canGoBack())
                {
                    webView.goBack();
                }
                else
                {
                    // Standard back button implementation
                    super.onBackPressed();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * configureViewDetails
     *
     * Configures the view to display details about the selected video.
     */
    public void configureViewDetails() {
        TextView heading, date, description;
        heading =  (TextView)findViewById(R.id.videoFeedItemTitleTextView);
        date = (TextView)findViewById(R.id.videoFeedItemDateTextView);
        description = (TextView) findViewById(R.id.videoFeedItemDescriptionTextView);

        if(videoFeedItem != null) {
            heading.setText(videoFeedItem.getTitle());
            // The date appears as, for example, 07/17/2012; a missing or unreadable one is blank.
            date.setText(videoFeedItem.getCreatedDate() != null ? videoFeedItem.getCreatedDate().toString("MM/dd/yyyy") : "");
            String descriptionText = videoFeedItem.getVideoDescription();
            // The feed can send the literal text "null". Both that and a real null leave the
            // description view with its layout text.
            if(descriptionText != null && !descriptionText.equals("null")) {
                description.setText(descriptionText);
            }
        }
    }
}
